/*
 * Writes "a" to a planet file under a WebDAV root served on localhost:8090, lets the servlet run
 * two seconds, destroys it, changes the planet to "b", and checks that the satellite file still
 * holds "a".
 */
package de.mibetix.pos.agent;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/** Runs the servlet against rclone as planet and satellite. */
public class PosReplicationServletTest {

  @Test
  public void copiesPlanetDataUntilDestroyed() throws Exception {
    Path planet = Path.of("target/pos/planet/servlet/0/P1/0/0/0");
    Files.createDirectories(planet.getParent());
    Files.writeString(planet, "a");
    Process rclone = new ProcessBuilder("rclone", "serve", "webdav", "target/pos", "--addr", "localhost:8090").inheritIO().start();
    Thread.sleep(2000);
    PosReplicationServlet servlet = new PosReplicationServlet();
    servlet.init();
    Thread.sleep(2000);
    servlet.destroy();
    Files.writeString(planet, "b");
    // Long enough for any copying still running after destroy to pick up "b".
    Thread.sleep(6000);
    rclone.destroy();
    assertEquals("a", Files.readString(Path.of("target/pos/servlet")));
  }
}
