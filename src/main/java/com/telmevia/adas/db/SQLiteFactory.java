/*
 * Builds one DAO per table from a single Context and hands the same instances to every caller
 * through a lazily created shared object. Callers get the object from getInstance and must call
 * init before any getter, because each DAO field stays null until init runs. Calling init again
 * replaces every DAO with a new one built on the new Context.
 */
package com.telmevia.adas.db;

import android.content.Context;

import com.telmevia.adas.db.dao.EventDao;
import com.telmevia.adas.db.dao.FcwDao;
import com.telmevia.adas.db.dao.FileDao;
import com.telmevia.adas.db.dao.GeoDao;
import com.telmevia.adas.db.dao.GpsDao;
import com.telmevia.adas.db.dao.LdwDao;
import com.telmevia.adas.db.dao.TrackDao;
import com.telmevia.adas.db.dao.TravelDao;
import com.telmevia.adas.db.dao.UploadDao;

public class SQLiteFactory {

	/**
	 * Created on the first getInstance call and reused by every later call.
	 */
	private static SQLiteFactory instance = null;

	private Context mContext;
	private GpsDao gpsDao;
	private TravelDao travelDao;
	private TrackDao trackDao;
	private EventDao eventDao;
	private GeoDao geoDao;
	private FileDao fileDao;
	private UploadDao uploadDao;
	private LdwDao ldwDao;
	private FcwDao fcwDao;



	private SQLiteFactory() {
	}

	public static SQLiteFactory getInstance() {
		if(instance == null) {
			instance = new SQLiteFactory();
		}
		return instance;
	}

	/**
	 * Builds all nine DAOs in one pass, so after this call every getter returns a non-null DAO
	 * bound to ctx.
	 */
	public void init(Context ctx) {
		mContext = ctx;
		gpsDao = new GpsDao(ctx);
		travelDao = new TravelDao(ctx);
		trackDao = new TrackDao(ctx);
		geoDao = new GeoDao(ctx);
		eventDao = new EventDao(ctx);
		fileDao = new FileDao(ctx);
		uploadDao = new UploadDao(ctx);
		ldwDao = new LdwDao(ctx);
		fcwDao = new FcwDao(ctx);
	}

	public GpsDao getGpsDao() {
		return gpsDao;
	}

	public TravelDao getTravelDao() {
		return travelDao;
	}

	public TrackDao getTrackDao() {
		return trackDao;
	}

	public GeoDao getGeoDao(){ return geoDao; }

	public EventDao getEventDao() { return eventDao; }

	public FileDao getFileDao() { return fileDao; }

	public UploadDao getUploadDao() { return uploadDao; }

	public LdwDao getLdwDao() { return ldwDao; }

	public FcwDao getFcwDao() { return fcwDao; }
}
