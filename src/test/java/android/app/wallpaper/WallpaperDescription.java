// Host shim, not app code: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class in
// its method signatures, so WallpaperManager cannot load on the SDK 35 android-all without it. Never used.
package android.app.wallpaper;

public final class WallpaperDescription {
}
