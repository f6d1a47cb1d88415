/*
 * Stores one name and one score per player in fixed arrays sized at construction. Any id outside 0
 * to count-1 throws ArrayIndexOutOfBoundsException.
 */
package unnamed;

public final class PlayerNames {
    private String[] names;
    private int[] scores;

    public PlayerNames( int playerCount ){
        this.names = new String[playerCount];
        this.scores = new int[playerCount];
    }

    public final synchronized void setName( int id, String nickname ){
        names[id] = nickname;
    }

    public final String getName( int id ){
        return names[id];
    }

    public final synchronized void setScore( int id, int score ){
        scores[id] = score;
    }
    
}
