/* Empty stand-in for the app's native libraries, so that System.loadLibrary succeeds under Robolectric. */
