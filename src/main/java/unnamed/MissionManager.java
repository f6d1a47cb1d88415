/*
 * Keeps the table of open taxi missions keyed by id and links them to the shared GameState, radar,
 * sound and network. spawnMissions creates missions and broadcasts them through the server, while
 * addMission stores missions announced from elsewhere in the same table. A mission is found with
 * findMissionFor and taken with startMission, which sets GameState.onMission and missionId. It is
 * then matched by findCompletionFor and ended with completeMission, while cancelMission,
 * assignMission and resetMission handle missions that are ended or skipped elsewhere.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class MissionManager {
    
    /**
     * Maps an Integer id to its Waypoint; an entry leaves the table when it is completed,
     * cancelled or assigned.
     */
    private Hashtable missions;
    /**
     * Last id handed out by spawnMissions, so the ids it creates start at 1.
     */
    private int lastId;
    /**
     * Taken from the singleton when the manager is built.
     */
    private GameState game = GameState.getInstance();
    
    public MissionManager() {
        missions = new Hashtable();
        lastId = 0;
        // Registers this manager in GameState's missions field.
        GameState.getInstance().missions = this;
    }

    public final void spawnMissions(int number) {
        // Tops the table up to number entries; if it already holds that many, nothing is spawned.
        while (missions.size() < number) {
            Waypoint waypoint = new Waypoint(++lastId);
            missions.put(new Integer(lastId), waypoint);
            waypoint.id = lastId;
            waypoint.reposition();
            broadcastMission(waypoint);
        }
    }
    
    private static void broadcastMission(final Waypoint waypoint) {
        // Reads the server object, so spawnMissions needs GameState.server to be set.
        PlayerServer server = GameState.getInstance().server;
        System.out.println("broadcasting new mission: "+waypoint.id + "," +waypoint.startX + "," +waypoint.startY);
        server.broadcastMission(waypoint.id, waypoint.startX,  waypoint.startY, waypoint.targetX,  waypoint.targetY);
    }

    public final void addMission(int id, int i, int j, int x, int y) {
        Waypoint waypoint = new Waypoint(id,i,j,x,y);
        // An existing entry with the same id is replaced.
        missions.put(new Integer(id), waypoint);        
    }

    public final void draw(Graphics g) {
        Enumeration iterator = missions.elements();
        while (iterator.hasMoreElements()) {
            Waypoint waypoint = (Waypoint)iterator.nextElement();
            waypoint.draw(g);            
        }
        
        // Difficulty badge drawn over the waypoints at x 150..200; an unknown difficulty value
        // shows Easy.
        g.setColor(0xffffff);
        g.fillRect(150, 0, 50, 15);
        g.setColor(0x458B74);
        g.drawRect(150, 0, 50, 15);
        String label;
        switch (game.difficulty) {
            case 0:
                label="Easy";
                break;
            case 1:
                label="Medium";
                break;
            case 2:
                label="Hard";
                break;
            case 3:
                label="Insane";
                break;
            default:
                label="Easy";
        }
        g.setColor(0x8B2323);
        g.drawString(label, 175, 1, Graphics.TOP|Graphics.HCENTER);
    }

    // returns the id of a waypoint that the cab was just over or -1
    public final int findMissionFor(final Cab cab) {
        // Returns the first match in the table's enumeration order; while the player is on a
        // mission it always returns -1.
        Enumeration iterator = missions.elements();
        while (iterator.hasMoreElements()) {
            Waypoint waypoint = (Waypoint)iterator.nextElement();
            if (waypoint.isNearStart(cab))
                if ((!waypoint.isActive())&&(!GameState.getInstance().onMission))
                    return waypoint.id;
        }
        return -1;
    }
    
    public final int findCompletionFor(final Cab cab) {
        Enumeration iterator = missions.elements();
        while (iterator.hasMoreElements()) {
            Waypoint waypoint = (Waypoint)iterator.nextElement();
            // Matches only while on a mission, and only an active waypoint not marked skipped.
            if (waypoint.isNearTarget(cab))
                if ((waypoint.isActive())&&(!waypoint.skipped)&&(GameState.getInstance().onMission))
                    return waypoint.id;
        }
        return -1;
    }
    
    public final void completeMission(int id) {   
        game.onMission = false;
        game.missionId = -1;
        // The id must be in the table, since markDone is called on the lookup.
        Waypoint waypoint = (Waypoint)missions.get(new Integer(id));     
        waypoint.markDone();
        game.radar.setTarget(-1,-1);
        
        int pid = game.playerId;
        // The server adds the waypoint distance to its own score and broadcasts it; a client only
        // reports the delivery.
        if (game.isServer) {            
            game.server.broadcastDelivery(pid, id);
            game.server.broadcastScore(pid, game.getScore(pid) + waypoint.distance);
        }
        else 
            game.client.sendDelivery(id);
        SoundPlayer.getInstance().playApplause();
        
        missions.remove(new Integer(id));        
    }

    public final void cancelMission(int id) {
        // Player state is cleared only when the cancelled mission is the one being driven.
        if (id == game.missionId) {
            game.onMission = false;
            game.missionId = -1;
            game.radar.setTarget(-1,-1);
        }
        Waypoint waypoint = (Waypoint)missions.get(new Integer(id));        
        // An unknown id is tolerated here.
        if (waypoint != null)
            waypoint.markDone();
        missions.remove(new Integer(id));                        
    }

    /**
     * Another player delivered this mission. It is removed locally, and on the server that player's score
     * grows by the waypoint distance.
     */
    public final void assignMission(int playerId, int id) {
        // The id must be present, as markDone is called on the result.
        Waypoint waypoint = (Waypoint)missions.get(new Integer(id));        
        waypoint.markDone();
        
        if (game.isServer) {            
            game.server.broadcastPickup(playerId, id);
            game.server.broadcastScore(playerId, game.getScore(playerId) + waypoint.distance);
        }
        else
            game.client.sendPickup(id);
        missions.remove(new Integer(id));
    }

    public final void resetMission(int id) {
        Waypoint waypoint = (Waypoint)missions.get(new Integer(id));        
        // The mission stays in the table, but findCompletionFor no longer returns it. An id that
        // was already removed is ignored.
        if (waypoint != null)
            waypoint.markSkipped();        
    }

    public final void startMission(int id) {
        game.onMission = true;
        game.missionId = id;
        // The id must be present; the waypoint stays in the table so that findCompletionFor can
        // match its target later.
        Waypoint waypoint = (Waypoint)missions.get(new Integer(id));        
        waypoint.markVisited();
        
        // The radar points at the drop-off until completion or cancellation resets it to -1,-1.
        game.radar.setTarget(waypoint.targetX, waypoint.targetY);
        int playerId = game.playerId;
        if (game.isServer)
            game.server.broadcastPickup(playerId, id);
        else 
            game.client.sendPickup(id);
        SoundPlayer.getInstance().playChime();
    }

    public final Waypoint getMission(int id) {
        // Null for an unknown id.
        return (Waypoint)missions.get(new Integer(id));      
    }
}
