// Test support, no stand-in: Robolectric 4.18.1's ShadowWallpaperManager has fields of this Android 16
// type, which the SDK 35 android-all jar lacks, so WallpaperManager (HomeActivity, Cleaner) could not load.
package android.app.wallpaper;

public final class WallpaperDescription {
}
