package com.gallerio.psi.data;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

/** Test helper: the example host on a run folder, printing into a buffer. */
public final class HostRun implements AutoCloseable {
    public static final String IRON = "example:iron_fist", BLADE = "example:blade_rush",
            HUMAN = "example:human|fullbody=false|hardening=false", MOB = "mob|fullbody=false|hardening=false";
    private final ByteArrayOutputStream buf = new ByteArrayOutputStream();
    public final host.Host host;

    public HostRun(Path dir) { host = new host.Host(dir, new PrintStream(buf, true, UTF_8)); }

    /** Runs the lines and returns what they printed. */
    public String run(String... lines) {
        buf.reset();
        for (String l : lines) host.run(l);
        return buf.toString(UTF_8);
    }

    @Override public void close() { host.close(); }
}
