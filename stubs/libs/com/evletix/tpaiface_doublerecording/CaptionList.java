// Stand-in for the evletix double-recording AI engine (vendor native engine, not available here): the expected titles.
package com.evletix.tpaiface_doublerecording;

import java.util.ArrayList;

public class CaptionList extends ArrayList<Caption> {
}
