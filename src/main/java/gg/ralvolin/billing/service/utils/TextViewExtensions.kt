package gg.ralvolin.billing.service.utils

import android.graphics.LinearGradient
import android.graphics.Shader
import android.widget.TextView

fun TextView.applyTextGradient(vararg colors: Int) {
    // Deferred until layout so the text size and content are final
    post {
        val paint = this.paint
        val width = paint.measureText(this.text.toString())
        // Diagonal from top-left to (text width, text size) with evenly spaced colors; CLAMP
        // extends the end colors beyond it.
        val shader = LinearGradient(
            0f, 0f,
            width, this.textSize,
            colors,
            null,
            Shader.TileMode.CLAMP
        )
        paint.shader = shader
        invalidate()
    }
}
