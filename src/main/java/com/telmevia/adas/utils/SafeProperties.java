package com.telmevia.adas.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Properties that keep their keys in insertion order and the comment lines added before each key,
 * so the stored file reads like the one written by PropertiesUtil.createDefaultConfig. Files are
 * read and written as UTF-8 in the plain "key=value" form, with no date line, so that loading and
 * storing again gives the same file.
 */
public class SafeProperties extends Properties {

    private static final long serialVersionUID = 1L;

    /** Keys in order, each with the comments that precede it. */
    private final LinkedHashMap<String, List<String>> order = new LinkedHashMap<>();
    private List<String> pendingComments = new ArrayList<>();

    public synchronized void addComment(String comment) {
        pendingComments.add(comment == null ? "" : comment);
    }

    @Override
    public synchronized Object put(Object key, Object value) {
        if (key instanceof String && !order.containsKey(key)) {
            order.put((String) key, pendingComments);
        }
        // Comments before a key already present are dropped, so reloading does not repeat them.
        pendingComments = new ArrayList<>();
        return super.put(key, value);
    }

    @Override
    public synchronized Object remove(Object key) {
        order.remove(key);
        return super.remove(key);
    }

    @Override
    public synchronized void load(InputStream inStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            String trimmed = line.trim();
            if (trimmed.isEmpty()) {
                continue;
            }
            if (trimmed.startsWith("#") || trimmed.startsWith("!")) {
                addComment(trimmed.substring(1).trim());
                continue;
            }
            int sep = trimmed.indexOf('=');
            String key = sep < 0 ? trimmed : trimmed.substring(0, sep).trim();
            String value = sep < 0 ? "" : trimmed.substring(sep + 1).trim();
            setProperty(key, value);
        }
        // Comments read before any key (such as the date line) are not kept.
        pendingComments = new ArrayList<>();
    }

    @Override
    public synchronized void store(OutputStream out, String comments) throws IOException {
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
        if (!StringUtils.isEmpty(comments)) {
            writer.write("#" + comments);
            writer.newLine();
        }
        for (Map.Entry<String, List<String>> e : order.entrySet()) {
            for (String c : e.getValue()) {
                writer.write("#" + c);
                writer.newLine();
            }
            writer.write(e.getKey() + "=" + getProperty(e.getKey(), ""));
            writer.newLine();
        }
        for (String c : pendingComments) {
            writer.write("#" + c);
            writer.newLine();
        }
        writer.flush();
    }
}
