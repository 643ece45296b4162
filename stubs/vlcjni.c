/* Stand-in for the player library's native part, libvlcjni: an empty library, so that the app
 * finds the player's native part. It does nothing, as the player's work is done by the
 * PlayerActivity stand-in. prepare-android.sh builds it with the machine's gcc. */
