/*
 * Shows a setting page where the eccentric factor is either normal (1.0) or enhanced at one of
 * four levels (1.2, 1.3, 1.5, 2.0), and stores it through EGravityDefs. onCreate wires two radio
 * buttons and four level buttons so that each click sets the whole visual state by hand and then
 * calls saveFactor. saveFactor reads that state back into a number and stores it at once.
 * loadFactor restores the page by replaying the same clicks, so it also writes the factor again.
 * Between clicks, the selected state of the level buttons is the only record of the chosen level.
 */
package com.quaveza.iconsole4th.activity.retrainer.settings

import android.os.Bundle
import android.view.View
import com.quaveza.iconsole4th.R
import com.quaveza.iconsole4th.activity.BaseActivity
import com.quaveza.iconsole4th.activity.retrainer.EGravityDefs
import com.quaveza.iconsole4th.databinding.ActivityEgravityEccentricSettingBinding
import com.quaveza.iconsole4th.databinding.LayoutCustomActionbarBinding

class EGravityEccentricSettingActivity : BaseActivity()
{
    /**
     * Assigned in onCreate before any listener or loadFactor can read it.
     */
    private lateinit var binding: ActivityEgravityEccentricSettingBinding

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        binding = ActivityEgravityEccentricSettingBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupInitActionbar()
        binding.apply()
        {
            // Normal clears every level button, so saveFactor finds no enhance mode and stores
            // 1.0.
            rbNormal.setOnClickListener()
            {
                rbNormal.isChecked = true
                rbEnhance.isChecked = false
                btn12.isSelected = false
                btn13.isSelected = false
                btn15.isSelected = false
                btn20.isSelected = false
                saveFactor()
            }
            // Entering enhance mode resets the level to 1.2, even if another level was chosen
            // before.
            rbEnhance.setOnClickListener()
            {
                rbNormal.isChecked = false
                rbEnhance.isChecked = true
                btn12.isSelected = true
                btn13.isSelected = false
                btn15.isSelected = false
                btn20.isSelected = false
                saveFactor()
            }
            btn12.setOnClickListener()
            {
                // Level buttons do nothing in normal mode, so no level can be selected while 1.0
                // is stored.
                if (rbEnhance.isChecked)
                {
                    btn12.isSelected = true
                    btn13.isSelected = false
                    btn15.isSelected = false
                    btn20.isSelected = false
                    saveFactor()
                }
            }
            btn13.setOnClickListener()
            {
                if (rbEnhance.isChecked)
                {
                    btn12.isSelected = false
                    btn13.isSelected = true
                    btn15.isSelected = false
                    btn20.isSelected = false
                    saveFactor()
                }
            }
            btn15.setOnClickListener()
            {
                if (rbEnhance.isChecked)
                {
                    btn12.isSelected = false
                    btn13.isSelected = false
                    btn15.isSelected = true
                    btn20.isSelected = false
                    saveFactor()
                }
            }
            btn20.setOnClickListener()
            {
                if (rbEnhance.isChecked)
                {
                    btn12.isSelected = false
                    btn13.isSelected = false
                    btn15.isSelected = false
                    btn20.isSelected = true
                    saveFactor()
                }
            }
        }

        // Must run after the listeners are set, since it works through callOnClick on them.
        loadFactor()
    }

    //<editor-fold desc="//--- Viewer/Display Area ---">
    /**
     *  Description   : 設置初始化ActionBarUI顯示
     *
     */
    private fun setupInitActionbar()
    {
        // This local binding for the custom action bar shadows the activity's binding field.
        val binding = LayoutCustomActionbarBinding.inflate(layoutInflater)
        supportActionBar!!.apply()
        {
            setDisplayShowHomeEnabled(false)
            setDisplayShowTitleEnabled(false)
            setCustomView(binding.root)
            setDisplayShowCustomEnabled(true)

            binding.apply()
            {
                ibRight2.visibility = View.INVISIBLE
                ibRight1.visibility = View.INVISIBLE

                /** Set Title **/
                txvTitle.text = mContext.getString(R.string.str_egravity_settings__machine_setting)

                /** Main UI function **/
                ibLeft.setImageResource(R.drawable.selector_btn_left_arrow)
                // The back arrow only closes the page, because each click has already saved the
                // factor.
                ibLeft.setOnClickListener { onBackPressed() }
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="//--- Process Function Area ---">
    /**
     *  Description   : 讀出離心因子，並更新設定頁面
     *
     */
    fun loadFactor()
    {
        val factor = EGravityDefs.loadEccentricFactor()
        when (factor)
        {
            // Exact Double match, so any stored value other than 1.0 falls into enhance mode.
            1.0 -> binding.rbNormal.callOnClick()
            else ->
            {
                // Enhance mode selects 1.2 by default
                binding.rbEnhance.callOnClick()
                // A stored value other than 1.3, 1.5 or 2.0 keeps the 1.2 selected by the
                // rbEnhance click. For example, 1.7 leaves btn12 selected, and saveFactor then
                // stores 1.2.
                when (factor)
                {
                    2.0 -> binding.btn20.callOnClick()
                    1.5 -> binding.btn15.callOnClick()
                    1.3 -> binding.btn13.callOnClick()
                }
            }
        }
    }

    /**
     *  Description   : 儲存離心因子
     *
     */
    fun saveFactor()
    {
        // The click handlers leave at most one level button selected, so the order of these checks
        // matters only if that state is set elsewhere.
        val saveVal = if (binding.rbEnhance.isChecked)
        {
            when
            {
                binding.btn13.isSelected -> 1.3
                binding.btn15.isSelected -> 1.5
                binding.btn20.isSelected -> 2.0
                binding.btn12.isSelected -> 1.2
                else -> 1.0
            }
        }
        else
        {
            1.0
        }

        // Runs on every click, including the clicks replayed by loadFactor.
        EGravityDefs.saveEccentricFactor(saveVal)
    }
    //</editor-fold>
}
