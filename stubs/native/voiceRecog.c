/*
 * Stand-in for the sound-wave SDK's native library (libvoiceRecog.so), which the app loads with
 * System.loadLibrary("voiceRecog"). The Java stand-ins in stubs/java/voice do the work, so this library
 * only has to exist and load.
 */
int voiceRecog_loaded(void) { return 1; }
