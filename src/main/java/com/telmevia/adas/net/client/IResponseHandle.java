/*
 * Callbacks for one API call: doOK with a parsed object or list, doError on failure, doProgress
 * for multipart uploads and doProgressAli for the VOD video upload.
 */
package com.telmevia.adas.net.client;

import com.telmevia.adas.net.http.ResponseError;

import java.util.List;

public interface IResponseHandle<T> {
    void doOK(T entity);
    void doOK(List<T> entityList) throws Exception;
    void doError(ResponseError error);
    void doProgress(long transferredBytes, long totalSize);
    void doProgressAli(long uploadedSize, long totalSize);
}
