// Stand-in for the JavaStruct packing library used by the vs98 SDK (not served): reads struct
// objects one after another from a stream (see JavaStruct).
package com.vs98.Structs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;

public class StructUnpacker {
    private final DataInputStream in;
    private final ByteOrder order;

    StructUnpacker(InputStream in, ByteOrder order) {
        this.in = new DataInputStream(in);
        this.order = order;
    }

    /** Fills the fields of o in their order; throws at the end of the data. */
    public void readObject(Object o) throws IOException {
        JavaStruct.read(o, in, order);
    }
}
