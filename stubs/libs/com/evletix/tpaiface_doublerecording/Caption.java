// Stand-in for the evletix double-recording AI engine (vendor native engine, not available here): one expected title.
package com.evletix.tpaiface_doublerecording;

public class Caption {
    public String caption_text;
}
