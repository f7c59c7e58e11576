// Stand-in for the JavaStruct packing library used by the vs98 SDK (not served): packs and unpacks
// the instance fields of a struct object in their declared order (byte, short, int, long, fixed-size
// byte[] and nested structs), C-style, with no padding.
package com.vs98.Structs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public final class JavaStruct {
    private JavaStruct() {
    }

    public static byte[] pack(Object o, ByteOrder order) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(o, out, order);
        return out.toByteArray();
    }

    public static void unpack(Object o, byte[] data, ByteOrder order) throws IOException {
        getUnpacker(new java.io.ByteArrayInputStream(data), order).readObject(o);
    }

    public static StructUnpacker getUnpacker(InputStream in, ByteOrder order) {
        return new StructUnpacker(in, order);
    }

    /** The instance fields in declaration order. */
    static List<Field> fields(Class<?> c) {
        List<Field> l = new ArrayList<>();
        // Every non-static, non-synthetic field is packed here without reading any annotation,
        // unlike the JavaStruct library, which takes the fields that its StructField annotations
        // mark, in the order they give.
        for (Field f : c.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) continue;
            f.setAccessible(true);
            l.add(f);
        }
        return l;
    }

    private static void write(Object o, ByteArrayOutputStream out, ByteOrder order) {
        try {
            for (Field f : fields(o.getClass())) {
                Class<?> t = f.getType();
                ByteBuffer b = ByteBuffer.allocate(8).order(order);
                if (t == byte.class) b.put(f.getByte(o));
                else if (t == short.class) b.putShort(f.getShort(o));
                else if (t == int.class) b.putInt(f.getInt(o));
                else if (t == long.class) b.putLong(f.getLong(o));
                else if (t == byte[].class) {
                    byte[] a = (byte[]) f.get(o);
                    out.write(a, 0, a.length);
                    continue;
                } else {
                    write(f.get(o), out, order);
                    continue;
                }
                out.write(b.array(), 0, b.position());
            }
        } catch (IllegalAccessException e) {
            // Reflection failures surface as IllegalStateException here, where the library's pack
            // throws its own StructException.
            throw new IllegalStateException(e);
        }
    }

    static void read(Object o, DataInputStream in, ByteOrder order) throws IOException {
        try {
            for (Field f : fields(o.getClass())) {
                Class<?> t = f.getType();
                if (t == byte.class) f.setByte(o, in.readByte());
                else if (t == short.class) f.setShort(o, number(in, 2, order).getShort());
                else if (t == int.class) f.setInt(o, number(in, 4, order).getInt());
                else if (t == long.class) f.setLong(o, number(in, 8, order).getLong());
                else if (t == byte[].class) in.readFully((byte[]) f.get(o));
                else read(f.get(o), in, order);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static ByteBuffer number(DataInputStream in, int n, ByteOrder order) throws IOException {
        byte[] a = new byte[n];
        in.readFully(a);
        return ByteBuffer.wrap(a).order(order);
    }
}
