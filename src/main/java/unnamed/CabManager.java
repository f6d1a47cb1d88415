/*
 * Keeps every cab of the round in a table keyed by cab number, adds each new cab at the top of the
 * layer manager, and refreshes and moves all of them on request. The host fills the table up to a
 * count with spawnCabs and announces each new cab through the server, taking numbers from a
 * counter that only rises. checkHijack tests the local car against each unarmed cab; on the first
 * hit it reports the hijack, hides the car and points the radar at that cab. hijackCab applies a
 * hijack reported by another player.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.game.LayerManager;

/**
 * 
 * CabManager controls the setup and interaction processes with all AI and
 * player cabs, it provides functions such as checkHijack which is a core and
 * integral part of the game engine.
 * 
 */
public final class CabManager {
  private GameScreen screen;
  private MapLayer map;
  private RadarView radar;
  private LayerManager layerManager;
  private GameState game = GameState.getInstance();
  /**
   * Keyed by Integer cab number, each Cab's cabNo.
   */
  private Hashtable cabs = new Hashtable();
  private int nextCabId = 0;
  /**
   * -1 means the local player holds no cab; once set, checkHijack returns false without testing
   * any cab.
   */
  private int hijackedCabNo = -1;

  public CabManager(GameScreen screen, MapLayer map, RadarView radar, LayerManager layerManager) {
    this.screen = screen;
    this.map = map;
    this.radar = radar;
    this.layerManager = layerManager;
    game.cabs = this;
  }

  /**
   * The cab must already be in the table under index, or get returns null and the next line
   * throws.
   */
  public final void updateCab(int index, int x, int y, int angle, int speed) {
    Cab cab = (Cab) cabs.get(new Integer(index));
    cab.setPos(x, y);
    cab.angle = angle;
    cab.speed = speed;
  }

  public final void refreshAll() {
    for (Enumeration e = cabs.keys(); e.hasMoreElements();) {
      Integer cabNo = (Integer) e.nextElement();
      Cab cab = (Cab) cabs.get(cabNo);
      cab.refresh();
    }
  }

  public final void moveAll() {
    for (Enumeration e = cabs.keys(); e.hasMoreElements();) {
      Integer cabNo = (Integer) e.nextElement();
      Cab cab = (Cab) cabs.get(cabNo);
      cab.move();
    }
  }

  /**
   * Angles are multiples of 30 from 0 to 270. If the table already holds maxCabs or more, nothing
   * is spawned.
   */
  public final void spawnCabs(int maxCabs) {
    GameState gs = GameState.getInstance();
    Random r = gs.random;
    while (cabs.size() < maxCabs) {
      Cab cab = createCab(nextCabId++, 0, 0, (r.nextInt(10) * 30));
      cab.randomizePosition();
      gs.server.broadcastCabSpawn(cab.cabNo, (int) cab.posX, (int) cab.posY, cab.angle, cab.speed);
    }
  }

  /**
   * A cab number already in the table replaces the earlier entry. Returns null when building the
   * cab throws IOException.
   */
  public final Cab createCab(int cabNo, int posX, int posY, int angle) {
    try {
      Cab cab = new Cab(screen, map);
      cab.cabNo = cabNo;
      cab.setPos(posX, posY);
      cab.angle = angle;
      cabs.put(new Integer(cabNo), cab);
      // Index 0 is the top layer, so each new cab is drawn over all earlier layers.
      layerManager.insert(cab, 0);
      return cab;
    } catch (IOException ex) {
      ex.printStackTrace();
      return null;
    }
  }

  public final Cab getHijackedCab() {
    if (hijackedCabNo == -1) {
      return null;
    } else {
      return (Cab) cabs.get(new Integer(hijackedCabNo));
    }
  }

  private void markHijacked(int cabNo) {
    Cab cab = (Cab) cabs.get(new Integer(cabNo));
    if (cab == null) {
      System.err.println("setHijacked on invalid cabNo: " + cabNo);
      return;
    }

    // Only arms the cab; hijackedCabNo is left alone, so another player's hijack does not stop the
    // local player hijacking a different cab.
    cab.armed = true;
  }

  public final boolean checkHijack(Car car) {
    if (hijackedCabNo != -1) {
      return false;
    }

    Enumeration e = cabs.keys();
    while (e.hasMoreElements()) {
      Integer cabId = (Integer) e.nextElement();
      Cab cab = (Cab) cabs.get(cabId);

      // Armed cabs are skipped, whichever player hijacked them.
      if (!cab.armed && cab.collidesWith(car, true)) {

        System.out.println("Hijacked a cab! Cab no: " + cabId);
        // The host broadcasts under its own player id, while a client sends the hijack to the
        // host.
        if (game.isServer) {
          game.server.broadcastHijack(game.playerId, cabId.intValue());
        } else {
          game.client.sendHijack(cabId.intValue());
        }

        car.setHidden(true);
        cab.arm();
        hijackedCabNo = cabId.intValue();
        radar.playerDot = null;
        radar.targetDot = cab;

        SoundPlayer.getInstance().playCarScreech();

        return true;
      }
    }

    return false;
  }

  /**
   * Hides the reporting player's car and arms the cab.
   */
  public final void hijackCab(int playerId, int cabNo) {
    game.players.hidePlayer(playerId);
    markHijacked(cabNo);
  }

}
