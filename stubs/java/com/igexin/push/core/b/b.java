// Stand-in for the GeTui push SDK internals (not served by the registries): a report source;
// core.b.e builds the statistics report from the "bi" table.
package com.igexin.push.core.b;

public interface b {
    /** The report text, or null when there is nothing to report. */
    String a(boolean includeTypeOne, String extra);
}
