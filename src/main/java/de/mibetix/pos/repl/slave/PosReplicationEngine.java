/*
 * Polls a planet URL built from planetUrl plus one path segment per key filter value, and PUTs the
 * body to the satellite when it differs from the body cached for that URL. Setters must be called
 * before start, since run reads those fields on the timer's thread.
 */
package de.mibetix.pos.repl.slave;

import de.mibetix.pos.cache.PosCache;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.taldatec.service.HttpObjServlet;

/**
 * Copies one POS's data, found by its key filter values, from the planet to the satellite every
 * few seconds whenever it changed.
 */
public class PosReplicationEngine extends TimerTask {

  private static final long INTERVAL = 5000;

  private Timer timer = new Timer();

  private PosCache posCache;

  private Map<String, Object> keyFilterColumnValues;

  private HttpObjServlet servlet;

  private String satelliteUrl, satelliteUid, satellitePwd, planetUrl, planetUid, planetPwd;

  public PosReplicationEngine(PosCache posCache, Map<String, Object> keyFilterColumnValues, HttpObjServlet servlet) {
    this.posCache = posCache;
    this.keyFilterColumnValues = keyFilterColumnValues;
    this.servlet = servlet;
  }

  public void setSatelliteUrl(String satelliteUrl) {
    this.satelliteUrl = satelliteUrl;
  }

  public void setSatelliteUid(String satelliteUid) {
    this.satelliteUid = satelliteUid;
  }

  public void setSatellitePwd(String satellitePwd) {
    this.satellitePwd = satellitePwd;
  }

  public void setPlanetUrl(String planetUrl) {
    this.planetUrl = planetUrl;
  }

  public void setPlanetUid(String planetUid) {
    this.planetUid = planetUid;
  }

  public void setPlanetPwd(String planetPwd) {
    this.planetPwd = planetPwd;
  }

  /**
   * Callable once per instance, because Timer rejects a task already scheduled or a timer already
   * cancelled.
   */
  public void start() {
    this.timer.schedule(this, 0, INTERVAL);
  }

  public void shutDown() {
    this.timer.cancel();
  }

  @Override
  public void run() {
    String url = this.planetUrl;
    for (Object value : this.keyFilterColumnValues.values()) {
      url += "/" + value;
    }
    try {
      String data = this.send(url, this.planetUid, this.planetPwd, null);
      // The first run finds no cache entry, so data is always sent then; the cache changes only
      // after the PUT returns, so a failed PUT is retried next run.
      if (!data.equals(this.posCache.get(url))) {
        this.send(this.satelliteUrl, this.satelliteUid, this.satellitePwd, data);
        this.posCache.put(url, data);
      }
    } catch (IOException e) {
      this.servlet.log(e);
    }
  }

  /**
   * Without data this is a GET; reading the response body sends the request and throws IOException
   * on an error status.
   */
  private String send(String url, String uid, String pwd, String data) throws IOException {
    HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
    con.setRequestProperty("uid", uid);
    con.setRequestProperty("pwd", pwd);
    if (data != null) {
      con.setRequestMethod("PUT");
      con.setDoOutput(true);
      con.getOutputStream().write(data.getBytes());
    }
    return new String(con.getInputStream().readAllBytes());
  }
}
