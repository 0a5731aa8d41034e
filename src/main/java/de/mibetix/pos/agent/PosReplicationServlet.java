/*
 * Runs a replication engine for as long as this servlet is deployed: init() starts it and
 * destroy() shuts it down. The engine gets a new cache, a map of key filter values built from
 * configuration properties, and URLs and logins for the satellite and planet endpoints. Start
 * failures are only logged, so the servlet stays up without an engine.
 */
package de.mibetix.pos.agent;

import de.mibetix.pos.cache.PosCache;
import de.mibetix.pos.repl.slave.PosReplicationEngine;

import java.io.IOException;
import java.util.LinkedHashMap;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.taldatec.service.HttpObjServlet;
import net.taldatec.transaction.TransactException;

/**
 * loadOnStartup = 1 has the container call init() at deployment, so replication starts without
 * waiting for a first request.
 */
@WebServlet(urlPatterns = "/servlet", loadOnStartup = 1)
public class PosReplicationServlet extends HttpObjServlet {

  private static final long serialVersionUID = 1L;

  /**
   * Stays null until a start gets past the constructor, and is null again after a stop.
   */
  private PosReplicationEngine posReplicationEngine = null;

  @Override
  protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    super.service(request, response);
  }

  @Override
  public void destroy() {
    // The engine is shut down before the base class tears down.
    stopReplicationEngine();
    super.destroy();
  }

  protected void startReplicationEngine() {
    this.log("startRep");
    try {
      PosCache posCache = new PosCache();
      // Missing numeric properties become 0 and a missing pos-cd becomes null.
      LinkedHashMap<String, Object> keyFilterColumnValues = new LinkedHashMap<String, Object>();
      keyFilterColumnValues.put("tenant_no", new Integer(this.getIntProperty("tenant-no", 0)));
      keyFilterColumnValues.put("pos_cd", this.getProperty("pos-cd", null));
      keyFilterColumnValues.put("company_no", new Integer(this.getIntProperty("company-no", 0)));
      keyFilterColumnValues.put("department_no", new Integer(this.getIntProperty("department-no", 0)));
      keyFilterColumnValues.put("businessunit_no", new Integer(this.getIntProperty("businessunit-no", 0)));
      this.posReplicationEngine = new PosReplicationEngine(posCache, keyFilterColumnValues, this);
      // With no satellite-url set, the URL is just "/servlet".
      this.posReplicationEngine.setSatelliteUrl(this.getProperty("satellite-url", "") + "/servlet");
      this.posReplicationEngine.setSatelliteUid("agent");
      this.posReplicationEngine.setSatellitePwd("<satellite-password>");
      this.posReplicationEngine.setPlanetUrl(this.getProperty("planet-url", "") + "/servlet");
      this.posReplicationEngine.setPlanetUid(this.getProperty("planet-rep-login", null));
      this.posReplicationEngine.setPlanetPwd(this.getProperty("planet-rep-password", null));
      this.posReplicationEngine.start();
    } catch (TransactException e) {
      // Nothing is rethrown, so init() still completes after a failure.
      this.log(e);
    } catch (Exception e) {
      this.log(e);
    }
  }

  protected void stopReplicationEngine() {
    this.log("shutdownRep");
    if (this.posReplicationEngine != null) {
      this.posReplicationEngine.shutDown();
      // Clearing the field makes a repeated stop only log.
      this.posReplicationEngine = null;
    }

  }

  @Override
  public void init() throws ServletException {
    super.init();
    this.startReplicationEngine();
  }

}
