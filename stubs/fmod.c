/* Stand-in for the FMOD audio libraries libfmodex and libfmodevent (outside code that can't be
 * had here). Empty: the Java side only loads them, so System.loadLibrary succeeds. */
