package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

/**
 * Player server manager class, this system depends on a central server
 * that is started by the originator. PlayerServer handles the central server
 * and forms the connections between the central server and the clients.
 */
public final class PlayerServer extends Thread {

  /**
   * playerCount includes the host, which is player 0; clients get ids 1 to playerCount - 1, so a
   * count of 4 accepts ids 1, 2 and 3.
   */
  private int playerCount, timeLimit, difficulty;
  private GameState game = GameState.getInstance();
  private LocalDevice localDevice;
  private StreamConnectionNotifier notifier;
  private StreamConnection connection;
  /**
   * Maps an Integer client id to that client's output stream. Every broadcast looks up keys 1 to
   * streams.size(), so it relies on ids starting at 1.
   */
  private Hashtable streams;
  private int connectedCount;
  private Vector players = new Vector();
  /**
   * Broadcasts from any thread append ValueLists here and run() writes them in arrival order. It
   * is also the monitor for wait/notify. Each message starts with an int code: 1 player move, 2 cab
   * spawn, 3 hijack, 4 cab position, 5 mission, 6 pickup, 7 delivery, 8 score, 10 round time, 11 game
   * over, 14 nickname, 15 mission cancel.
   */
  private Vector messageQueue = null;
  private volatile boolean stopped = false;

  /**
   * Creates a new central server, and prepares to listen for bluetooth players
   * until count players is reached.
   * 
   * @param count
   */
  public PlayerServer(int count, int minutes, String myNick, int difficulty) {
    playerCount = count;
    this.timeLimit = minutes;
    this.difficulty = difficulty;
    game.server = this;
    streams = new Hashtable();
    connectedCount = 0;
    messageQueue = new Vector();

    GameState gs = GameState.getInstance();
    // The timer takes milliseconds, so 10 minutes gives 600000. It only starts when
    // sendStartSignal runs.
    gs.timer = new GameTimer(timeLimit * 60 * 1000);
  }

  public final void shutdown() {
    stopped = true;
    for (Enumeration e = players.elements(); e.hasMoreElements();) {
      ServerHandler sh = (ServerHandler) e.nextElement();
      sh.requestStop();
    }
    synchronized (messageQueue) {
      messageQueue.notify();
    }
  }

  /**
   * The main server loop, listens for player connections. This function does ALL
   * it's blocking in this thread.
   */
  public final void run() {

    try {
      setupBluetooth();

      /*
       * Game setup process: 1) Accept players and create handler threads. 2) Once
       * all players have been accepted send the game setup to all players. 3)
       * After a short wait send the start signal to all connected players.
       */
      // One accept per client expected at the start; each goes to the next free id, so a failed
      // one leaves no gap.
      for (int i = 1, expected = playerCount; i < expected; i++) {
        acceptPlayer(connectedCount + 1);
      }

      System.out.println("All players connected.");
      // No more players are accepted, so the service is withdrawn and a later game's server is
      // the only one a joining phone finds.
      notifier.close();
      sendGameSetup();

      // wait two seconds before sending the start signal
      try {
        Thread.sleep(2000);
      } catch (InterruptedException iex) {
      }

      sendStartSignal();

      // dispatch queued messages until the server is stopped
      System.out.println("Entering server message dispatch loop");
      ValueList msg = null;

      while (!stopped) {
        // Only the removal happens under the lock; the write happens outside it, so broadcasting
        // threads are not held up by socket I/O.
        synchronized (messageQueue) {
          if (!messageQueue.isEmpty()) {
            msg = (ValueList) messageQueue.firstElement();
            messageQueue.removeElementAt(0);
          } else {
            try {
              // Releases the lock until a broadcast calls notify.
              messageQueue.wait();
            } catch (InterruptedException e) {
            }
          }
        }
        if (msg != null) {
          writeMessage(msg);
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      return;
    }
  }

  /**
   * Consumes vl.values in order: an Integer as a 4-byte int, a Boolean as one byte, a String as an
   * int byte count followed by its UTF-8 bytes. Other types are skipped. An
   * IOException drops the rest of that message only.
   */
  private static void writeMessage(ValueList vl) {
    DataOutputStream os = vl.output;
    Vector data = vl.values;
    try {
      while (!data.isEmpty()) {
        if (data.firstElement() instanceof Integer) {
          os.writeInt((Integer) data.firstElement());
        } else if (data.firstElement() instanceof Boolean) {
          os.writeBoolean((Boolean) data.firstElement());
        } else if (data.firstElement() instanceof String) {
          String str = (String) data.firstElement();

          byte[] sb = str.getBytes("UTF-8");
          os.writeInt(sb.length);
          for (int i = 0; i < sb.length; i++) {
            os.writeByte(sb[i]);
          }
        }
        data.removeElementAt(0);
      }
      os.flush();
    } catch (IOException io) {
      System.out.println("processMessage: A client has disconnected");
    }

  }

  /**
   * The stream is registered under id before the handler is created, so broadcasts can reach this
   * client from then on. On failure playerCount is lowered, which shrinks the count sent in the
   * setup packet.
   */
  private void acceptPlayer(int id) {
    try {
      connection = notifier.acceptAndOpen();

      System.out.println("Connection with client " + id + " established");

      DataOutputStream os = ((OutputConnection) connection).openDataOutputStream();
      DataInputStream is = ((InputConnection) connection).openDataInputStream();
      streams.put(new Integer(id), os);

      players.addElement(new ServerHandler(os, is, this, id, connection));
      connectedCount++;

    } catch (IOException ex) {
      System.out.println("failed to establish initial connection to player " + id);
      playerCount--;
    }
  }

  /**
   * Each client gets three ints: playerCount, difficulty and its own id. After that the host sets
   * itself up as id 0 with the same count and difficulty.
   */
  private void sendGameSetup() {
    // send party leader signal
    for (int i = 1; i <= streams.size(); i++) {
      DataOutputStream os = (DataOutputStream) streams.get(new Integer(i));
      if (os != null) {
        try {
          os.writeInt(playerCount);
          os.writeInt(difficulty);
          os.writeInt(i); // id 0 is reserved for the server
          os.flush();
        } catch (IOException io) {
          System.out.println("client disconnected");
        }
      }
    }

    game.client.setPlayerCount(playerCount);
    game.client.setPlayerId(0);
    game.names = new PlayerNames(playerCount);
    game.resetRound(playerCount);
    game.difficulty = difficulty;
    game.client.showGameScreen();
  }

  /**
   * The start signal is a single boolean true. The round timer only begins after every client has
   * been sent it.
   */
  private void sendStartSignal() {

    for (int i = 1; i <= streams.size(); i++) {
      DataOutputStream os = (DataOutputStream) streams.get(new Integer(i));
      if (os != null) {
        try {
          os.writeBoolean(true);
          os.flush();
        } catch (IOException io) {
          System.out.println("client disconnected");
        }
      }
    }
    game.startSignal = true;
    GameState.getInstance().timer.start();
  }

  private void setupBluetooth() {

    // create a server to listen for clients... then continue.
    try {
      localDevice = LocalDevice.getLocalDevice();
      localDevice.setDiscoverable(DiscoveryAgent.GIAC);

      notifier = (StreamConnectionNotifier) Connector.open("btspp://localhost:86b4d249fb8844d6a756ec265dd1f6a3");
    } catch (IOException ex) {
      ex.printStackTrace();
      System.out.println("server bluetooth setup failed!");
      GameState.getInstance().midlet.quit();
    }
  }

  // ----------------
  /*
   * Functions for triggering events on the local player and all the client
   * players.
   */

  /*
   * Alerts all remote players that mission missionId has run out.
   */
  public final void broadcastMissionCancel(int missionId) {
    try {
      for (int i = 1; i <= streams.size(); i++) {
        DataOutputStream os = (DataOutputStream) streams.get(new Integer(i));
        if (os != null) {
          ValueList vl = new ValueList();
          vl.output = os;
          vl.addInt(15);
          vl.addInt(missionId);
          synchronized (messageQueue) {
            messageQueue.addElement(vl);
          }
        }
      }
      synchronized (messageQueue) {
        // One notify per broadcast is enough because the dispatch loop drains every queued message
        // before it waits again.
        messageQueue.notify();
      }

    } catch (Exception e) {
      e.printStackTrace();
    }

    game.client.onMissionCancel(missionId);
  }

  /*
   * If playerId is 0 then we broadcast to everyone, otherwise we exclude the
   * player with id playerId.
   */
  public final void broadcastNickname(int playerId, String nickname, int score) {
    // Code 14, sender id, nickname, score. The sender is skipped. A sender id of 0, the host, reaches
    // every client.
    try {

      for (int i = 1; i <= streams.size(); i++) {
        DataOutputStream os = (DataOutputStream) streams.get(new Integer(i));
        if (i != playerId && os != null) {
          ValueList vl = new ValueList();
          vl.output = os;
          vl.addInt(14);
          vl.addInt(playerId);
          vl.addString(nickname);
          vl.addInt(score);
          synchronized (messageQueue) {
            messageQueue.addElement(vl);
          }
        }
      }
      synchronized (messageQueue) {
        messageQueue.notify();
      }

    } catch (Exception e) {
      e.printStackTrace();
    }

    // The host's own messages skip the local callback; messages relayed from clients are also
    // delivered to the host's client.
    if (playerId == 0)
      return;

    GameState game = GameState.getInstance();
    game.client.onNickname(playerId, nickname, score);

  }

  public final void broadcastPickup(int playerId, int missionId) {
    System.out.println("Broadcasting mission pickup " + playerId + "," + missionId);

    for (int i = 1; i <= streams.size(); i++) {
      DataOutputStream os = (DataOutputStream) streams.get(new Integer(i));
      if (i != playerId && os != null) {
        ValueList vl = new ValueList();
        vl.output = os;
        vl.addInt(6);
        vl.addInt(playerId);
        vl.addInt(missionId);
        synchronized (messageQueue) {
          messageQueue.addElement(vl);
        }
      }
    }
    synchronized (messageQueue) {
      messageQueue.notify();
    }

    if (playerId == 0)
      return;

    GameState game = GameState.getInstance();
    game.client.onPickup(missionId);
  }

  /*
   * Alert all remote players that player playerId has delivered mission
   * missionId.
   */
  public final void broadcastDelivery(int playerId, int missionId) {
    for (int i = 1; i <= streams.size(); i++) {
      DataOutputStream os = (DataOutputStream) streams.get(new Integer(i));
      if (i != playerId && os != null) {
        ValueList vl = new ValueList();
        vl.output = os;
        vl.addInt(7);
        vl.addInt(playerId);
        vl.addInt(missionId);
        synchronized (messageQueue) {
          messageQueue.addElement(vl);
        }
      }
    }
    synchronized (messageQueue) {
      messageQueue.notify();
    }

    if (playerId == 0)
      return;

    GameState game = GameState.getInstance();
    game.client.onDelivery(playerId, missionId);

  }

  /*
   * Alert all remote players to playerId's new score and store it locally.
   */
  public final void broadcastScore(int playerId, int score) {
    // Unlike the other relays, the score goes to every client including the scorer, and it is
    // stored locally for every id.
    for (int i = 1; i <= streams.size(); i++) {
      DataOutputStream os = (DataOutputStream) streams.get(new Integer(i));
      if (os != null) {
        ValueList vl = new ValueList();
        vl.output = os;
        vl.addInt(8);
        vl.addInt(playerId);
        vl.addInt(score);
        synchronized (messageQueue) {
          messageQueue.addElement(vl);
        }
      }
    }
    synchronized (messageQueue) {
      messageQueue.notify();
    }
    GameState game = GameState.getInstance();
    game.client.onScore(playerId, score);
  }

  /*
   * Common send function for a new mission.
   */
  public final void broadcastMission(int missionId, int startX, int startY, int targetX, int targetY) {
    // Code 5 goes to every client and has no local callback.
    for (int i = 1; i <= streams.size(); i++) {
      DataOutputStream os = (DataOutputStream) streams.get(new Integer(i));
      if (os != null) {
        ValueList vl = new ValueList();
        vl.output = os;
        vl.addInt(5);
        vl.addInt(missionId);
        vl.addInt(startX);
        vl.addInt(startY);
        vl.addInt(targetX);
        vl.addInt(targetY);
        synchronized (messageQueue) {
          messageQueue.addElement(vl);
        }
      }
    }
    synchronized (messageQueue) {
      messageQueue.notify();
    }
  }

  /*
   * Common send function to alert all remote players that playerId has moved
   * to x, y.
   */
  public final void broadcastMove(int playerId, int x, int y, int unused) {
    for (int i = 1; i <= streams.size(); i++) {
      DataOutputStream os = (DataOutputStream) streams.get(new Integer(i));
      if (i != playerId && os != null) {
        ValueList vl = new ValueList();
        vl.output = os;
        vl.addInt(1);
        vl.addInt(playerId);
        vl.addInt(x);
        vl.addInt(y);
        vl.addInt(unused);
        synchronized (messageQueue) {
          messageQueue.addElement(vl);
        }
      }
    }
    synchronized (messageQueue) {
      messageQueue.notify();
    }

    if (playerId == 0)
      return;

    GameState game = GameState.getInstance();
    game.client.onMoveEvent(playerId, x, y);
  }

  /**
   * Common send method for cab position updates.
   */

  public final void broadcastCabPosition(int playerId, int cabId, int posX, int posY, int angle, int speed) {
    for (int i = 1; i <= streams.size(); i++) {
      // The sender is skipped. Positions reported by clients are also applied locally through
      // onCabPosition.
      if (i != playerId) {
        DataOutputStream os = (DataOutputStream) streams.get(new Integer(i));
        if (os != null) {
          ValueList vl = new ValueList();
          vl.output = os;
          vl.addInt(4);
          vl.addInt(cabId);
          vl.addInt(posX);
          vl.addInt(posY);
          vl.addInt(angle);
          vl.addInt(speed);

          synchronized (messageQueue) {
            messageQueue.addElement(vl);
          }
        }
      }
    }
    synchronized (messageQueue) {
      messageQueue.notify();
    }

    if (playerId == 0) return;

    GameState game = GameState.getInstance();
    game.client.onCabPosition(cabId, posX, posY, angle, speed);
  }

  /**
   * Code 2 goes to every client. The cab number sent is the cab's cabNo.
   */
  public final void broadcastCabSpawn(int cabNo, int x, int y, int angle, int speed) {
    for (int i = 1; i <= streams.size(); i++) {
      DataOutputStream os = (DataOutputStream) streams.get(new Integer(i));
      if (os != null) {
        ValueList vl = new ValueList();
        vl.output = os;
        vl.addInt(2);
        vl.addInt(cabNo);
        vl.addInt(x);
        vl.addInt(y);
        vl.addInt(angle);
        vl.addInt(speed);

        synchronized (messageQueue) {
          messageQueue.addElement(vl);
        }
      }
    }
    synchronized (messageQueue) {
      messageQueue.notify();
    }
  }

  /*
   * Common send method for a hijack.
   */
  public final void broadcastHijack(int playerId, int cabNo) {
    for (int i = 1; i <= streams.size(); i++) {
      DataOutputStream os = (DataOutputStream) streams.get(new Integer(i));
      if (i != playerId && os != null) {
        ValueList vl = new ValueList();
        vl.output = os;
        vl.addInt(3);
        vl.addInt(playerId);
        vl.addInt(cabNo);
        synchronized (messageQueue) {
          messageQueue.addElement(vl);
        }
      }
    }
    synchronized (messageQueue) {
      messageQueue.notify();
    }

    if (playerId == 0)
      return;

    GameState game = GameState.getInstance();
    game.client.onHijack(playerId, cabNo);
  }

  public final void broadcastGameOver() {
    // Code 11 carries no payload. The local game is reset once the messages are queued, not once
    // they are sent.
    for (int i = 1; i <= streams.size(); i++) {
      DataOutputStream os = (DataOutputStream) streams.get(new Integer(i));
      if (os != null) {
        ValueList vl = new ValueList();
        vl.output = os;
        vl.addInt(11);

        synchronized (messageQueue) {
          messageQueue.addElement(vl);
        }
      }
    }
    synchronized (messageQueue) {
      messageQueue.notify();
    }

    GameState game = GameState.getInstance();
    game.client.resetGame();
  }

  public final void broadcastTime(int time) {
    for (int i = 1; i <= streams.size(); i++) {
      DataOutputStream os = (DataOutputStream) streams.get(new Integer(i));
      if (os != null) {
        ValueList vl = new ValueList();
        vl.output = os;
        vl.addInt(10);
        vl.addInt(time);

        synchronized (messageQueue) {
          messageQueue.addElement(vl);
        }
      }
    }
    synchronized (messageQueue) {
      messageQueue.notify();
    }

    GameState game = GameState.getInstance();
    game.client.setRoundTime(time);

  }
}
