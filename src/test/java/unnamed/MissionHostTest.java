package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class MissionHostTest extends Phone {

    @Test
    public void theHostPlacesMissionsAndScoresAPeersDelivery() throws Exception {
        start();
        Peer peer = hostGame("3", 1);
        int[] first = peer.nextInts(5);
        for (int i = 2; i <= 20; i++) assertEquals(i, peer.nextInts(5)[0]);
        final int id = first[0];

        peer.send(new int[] {6, id});
        final Waypoint taken = game.missions.getMission(id);
        await(() -> taken.skipped && taken.isActive());

        peer.send(new int[] {7, id});
        int dx = first[3] - first[1], dy = first[4] - first[2];
        int score = (int) ((int) Math.sqrt(dx * dx + dy * dy) * 0.15);
        assertArrayEquals(new int[] {1, score}, peer.nextInts(8));
        assertEquals(score, game.getScore(1));
        assertEquals(21, peer.nextInts(5)[0]);
        assertNull(game.missions.getMission(id));

        // a mission that the peer takes and lets run out is dropped here too, and replaced
        peer.send(new int[] {6, 2});
        peer.send(new int[] {15, 2});
        assertEquals(22, peer.nextInts(5)[0]);
        assertNull(game.missions.getMission(2));

        // a late pickup of the delivered mission leaves the peer's link working
        peer.send(new int[] {6, id});
        peer.send(new Object[] {new Integer(14), "late", new Integer(0)});
        await(() -> "late".equals(game.names.getName(1)));
    }
}
