package gg.ralvolin.billing.service.utils

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.widget.ImageView

import androidx.appcompat.content.res.AppCompatResources

import gg.ralvolin.billing.service.R

internal class IconUtil {

    companion object {
        /**
         * @param imageView ImageView to set the image to
         * @param packageName Package of the app to load the icon for
         * Loads the app icon into the specified ImageView.
         * If the app is not installed, sets the placeholder icon.
         */
        fun loadAppIconIntoImageView(imageView: ImageView, packageName: String, context: Context) {
            val pm = context.getPackageManager()
            try {
                // Only NameNotFoundException is caught; other errors reach the caller. On Android
                // 11+ this is also thrown for installed packages this app cannot see.
                val appInfo = pm.getApplicationInfo(packageName, 0)
                imageView.setImageDrawable(appInfo.loadIcon(pm))
            } catch (e: PackageManager.NameNotFoundException) {
                // Shown when the package is not installed or not visible.
                imageView.setImageResource(R.drawable.ic_placeholder)
            }
        }

        /**
         * Retrieves the icon drawable for the specified package.
         * @param packageName The package name of the app whose icon to retrieve
         * @param context The context to use for accessing PackageManager
         * @return The app icon drawable, or ic_placeholder if the app is not installed
         */
        fun getDrawableIconForPackage(packageName: String, context: Context): Drawable? {
            val pm = context.getPackageManager()
            return try {
                val appInfo = pm.getApplicationInfo(packageName, 0)
                appInfo.loadIcon(pm)
            } catch (e: PackageManager.NameNotFoundException) {
                // Return placeholder drawable if app not found
                AppCompatResources.getDrawable(context, R.drawable.ic_placeholder)
            }
        }
    }
}
