/*
 * Draws a vertical stack of 13 rounded horizontal bars that fill from the bottom up as
 * motionProgress rises. Filled bars use fullColorPaint and the rest use a faint copy of the app
 * tint. Setting motionProgress triggers a redraw, and setProgressColor recolours only the filled
 * bars.
 */
package com.quaveza.iconsole4th.activity.retrainer.training

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import com.quaveza.iconsole4th.R

class EGravityMotionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * The custom setter calls invalidate, so every assignment repaints the bars at the new level
     * even if the value is unchanged.
     */
    var motionProgress: Int = 0
    set(value) {
        field = value
        invalidate()
    }

    lateinit var halfColorPaint: Paint
    lateinit var fullColorPaint: Paint

    init {
        val density = resources.displayMetrics.density
        fullColorPaint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            color = context.getColor(R.color.AppTint)
        }

        halfColorPaint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            color = context.getColor(R.color.AppTint)
            // Alpha is set after color because setColor overwrites the alpha channel. A value of
            // 25 out of 255 leaves the unfilled bars at roughly a tenth of full opacity.
            alpha = 25
        }
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse. The new
     * colour is not redrawn until the next invalidate.
     */
    public fun setProgressColor(mainColor: String) {
        fullColorPaint.color = Color.parseColor(mainColor)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val motionArea = height.toFloat() * 0.6F
        // the 13 bars are centred vertically inside the view
        val motionStartY = (height.toFloat() - motionArea) / 2
        // For example, a height of 1300 gives a 780 area, a start at 260 and 60-pixel slots. Each
        // slot has 15-pixel gaps and a 30-pixel bar, and a corner radius of 15 makes the bar ends
        // fully round.
        val eachMotionHeight = motionArea / 13
        val motionWidth = width.toFloat() * 0.2F
        val motionSpacing = eachMotionHeight * 0.25F
        val motionLeft = motionWidth
        val motionRight = width - motionWidth
        val motionHeight = eachMotionHeight - motionSpacing - motionSpacing
        for(index in 1..13){
            val top = (index -1) * eachMotionHeight + motionStartY
            // Each bar stands for 8 units of progress, counted from the bottom. Bar 13 fills once
            // progress is above 0, and bar 1 fills only above 96. At progress 20, bars 11 to 13
            // are filled.
            val paint = if(motionProgress > (13-index)*8){
                fullColorPaint
            }else{
                halfColorPaint
            }
            canvas.drawRoundRect(motionLeft, top + motionSpacing, motionRight, top + eachMotionHeight - motionSpacing, motionHeight/2,motionHeight/2,paint)
        }

    }
}
