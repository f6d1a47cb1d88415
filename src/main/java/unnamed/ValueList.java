package unnamed;

import java.io.DataOutputStream;
import java.util.Vector;

/**
 * Array of various value types for fast/automatic packet serialization.
 */

public final class ValueList {

    /**
     * Holds Integer and String elements in insertion order, and addInt boxes values as Integer.
     */
    public Vector values = new Vector();
    public DataOutputStream output;

    public final void addInt( int value ) {
        values.addElement( new Integer( value ) );
    }

    public final void addString( String value ) {
        values.addElement( value );
    }

}
