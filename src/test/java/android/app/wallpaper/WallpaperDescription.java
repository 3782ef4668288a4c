package android.app.wallpaper;

/**
 * Host fix: Robolectric 4.18.1's wallpaper shadow names this SDK 36 class in a method, so
 * WallpaperManager can't load on SDK 35 without it. Nothing uses it.
 */
public final class WallpaperDescription {
}
