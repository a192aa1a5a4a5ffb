/*
 * Tags which branding image a LogoUpdatedEvent refers to.
 */
package com.quaveza.iconsole4th.models

enum class ImageDownloaded {
    LOGO, LaunchScreen, MainMyTraining, MainGetStarted
}
