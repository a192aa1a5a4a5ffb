/*
 * Shows an exercise profile as a list of training sets that the user either edits and saves to the
 * cloud or reviews and sends on to EGravityTrainingActivity, chosen by intent extras in
 * prepareMode. onCreate reads the machine's kilogram limits from the BLE manager, turns them into
 * user-unit bounds, and wires the buttons and three shared focus listeners. Each listener finds
 * its TrainingSet through the EditText's tag, parses and range-checks the text when focus leaves,
 * and writes the value back into mProflie. SetListAdapter draws mProflie.trainingSets, reorders
 * them on drag, and sets selectionIndex, which the copy and delete buttons read. The link button's
 * selected state makes weight2 follow weight1.
 */
package com.quaveza.iconsole4th.activity.retrainer.profile

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.view.View.OnFocusChangeListener
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import quaveza.ble4th.retrainer.BenchBleManager
import quaveza.ble4th.retrainer.BleHelper
import quaveza.ble4th.retrainer.Retrainer
import com.quaveza.iconsole4th.CloudControl
import com.quaveza.iconsole4th.FlowControl
import com.quaveza.iconsole4th.R
import com.quaveza.iconsole4th.activity.BaseActivity
import com.quaveza.iconsole4th.activity.retrainer.EGravityDefs
import com.quaveza.iconsole4th.activity.retrainer.EgravityProfile
import com.quaveza.iconsole4th.activity.retrainer.ExerciseItem
import com.quaveza.iconsole4th.activity.retrainer.TrainingSet
import com.quaveza.iconsole4th.activity.retrainer.training.EGravityTrainingActivity
import com.quaveza.iconsole4th.databinding.ActivityEgravityProfileEditBinding
import com.quaveza.iconsole4th.databinding.LayoutCustomActionbarBinding
import com.quaveza.iconsole4th.databinding.LayoutEgravityProfileEditListItemBinding
import com.quaveza.iconsole4th.db.UserProfile
import com.quaveza.iconsole4th.util.DecimalDigitsInputFilter
import com.quaveza.iconsole4th.util.KeyboardTriggerBehavior
import com.quaveza.iconsole4th.util.LogoUtil
import com.quaveza.iconsole4th.util.UnitUtil
import java.util.Collections

class EGravityProfileEditActivity : BaseActivity() {
    lateinit var binding: ActivityEgravityProfileEditBinding
    /**
     * Set true only when a BLE manager exists and it reports single-motor support or no feature
     * info at all; it hides the second weight column and skips weight2 checks in isLegalProflie.
     */
    private var isSingleMotor = false
    /**
     * Limits in kilograms; null when no BLE manager is connected, in which case onCreate uses 5.0
     * and 10.0.
     */
    private var machineLimit: Retrainer.Limits? = null
    /**
     * Bounds in the unit the user sees: the default weight for new sets, the fallback for
     * unparsable input, and the range used by the focus listeners and isLegalProflie.
     */
    private var machineMinUserUnit = 0.0
    private var machineMaxUserUnit = 0.0
    var mProflie: EgravityProfile? = null
    var mExerciseList = ArrayList<String>()
    /**
     * Replaced in prepareMode by the intent extra, which defaults to false, so a missing extra
     * means training mode.
     */
    private var editMode = true
    /**
     * Adapter position of the tapped row, or -1 for no selection.
     */
    private var selectionIndex = -1
    /**
     * Created once in onCreate and shared by every row; onBindViewHolder attaches them, so they
     * must exist before any row binds.
     */
    private lateinit var repsFocusChangeListener: OnFocusChangeListener
    private lateinit var weight1FocusChangeListener: OnFocusChangeListener
    private lateinit var weight2FocusChangeListener: OnFocusChangeListener
    /**
     * Installed only while a weight field has focus and removed again before the value is written
     * back with its unit suffix, because TextView filters also apply to setText.
     */
    private lateinit var textInputFilter: DecimalDigitsInputFilter
    /**
     * While the soft keyboard is open, Go does nothing, so an unfinished edit cannot skip the
     * focus-loss parse.
     */
    var bKeyboardOpened = false
    /**
     * Set just before the save request starts; while it is true, further Go taps and Cancel are
     * ignored.
     */
    var cloudWorking = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEgravityProfileEditBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupInitActionbar()
        initRecyclerView()
        // The manager is cast to BenchBleManager; missing feature info counts as single motor.
        val ble = BleHelper.helper.bleManager
        if (null != ble) {
            val b = ble as BenchBleManager
            isSingleMotor = if (null == b.retrainerSupportFeature) true else {
                b.retrainerSupportFeature?.isSingleMotor == true
            }
            machineLimit = b.retrainerLimits
        }
        prepareMode()
        // Without a profile there is nothing to edit or train, so the screen closes at once.
        if (mProflie == null) {
            finish()
            return
        }
        val machineMinWeightUnit = machineLimit?.minWeight ?: 5.0
        val machineMaxWeightUnit = machineLimit?.maxWeight ?: 10.0
        // In imperial mode the bounds become whole pounds. If kg2lbs gives 11.02 for 5 kg, the
        // minimum is (11.02 + 0.5) truncated, which is 11. If it gives 22.05 for 10 kg, the
        // maximum is (22.05 − 0.5) truncated, which is 21. The profile's weights are switched with
        // makeImperial to match.
        if (!UserProfile.getUserProfile()!!.isMetric) {
            val minLbs = UnitUtil.kg2lbs(machineMinWeightUnit) + 0.5 // to integer
            machineMinUserUnit = minLbs.toInt().toDouble()
            val maxLbs = UnitUtil.kg2lbs(machineMaxWeightUnit) - 0.5 // to integer
            machineMaxUserUnit = maxLbs.toInt().toDouble()
            mProflie?.makeImperial()
        } else {
            machineMinUserUnit = machineMinWeightUnit
            machineMaxUserUnit = machineMaxWeightUnit
        }
        binding.btnAddTrainingSet.setOnClickListener {
            // A new set starts at 10 reps with both weights at the lower bound, so it passes
            // isLegalProflie unchanged.
            mProflie?.addSet(10, machineMinUserUnit, machineMinUserUnit)
            binding.rvSetList.adapter?.notifyDataSetChanged()
        }
        if (isSingleMotor) {
            binding.btnLink.visibility = View.INVISIBLE
            binding.txvWeight2.visibility = View.INVISIBLE
        }
        // Selecting the link button copies weight1 into weight2 for every set and disables the
        // header. The rebind then disables every row's etWeight2 field.
        binding.btnLink.setOnClickListener { v: View ->
            v.isSelected = !v.isSelected
            if (v.isSelected) {
                for (s in mProflie?.trainingSets!!) {
                    s.weight2 = s.weight1
                }
                binding.txvWeight2.isEnabled = false
            } else {
                binding.txvWeight2.isEnabled = true
            }
            binding.rvSetList.adapter?.notifyDataSetChanged()
        }
        binding.btnGo.setOnClickListener {
            if (bKeyboardOpened) return@setOnClickListener
            val b = BleHelper.helper.bleManager
            if (null == b) {
                showSimpleDialog("", getString(R.string.str_no_connection), null)
                return@setOnClickListener
            }
            // isLegalProflie may itself show a warning dialog before returning false.
            if (!isLegalProflie) return@setOnClickListener
            if (editMode) {
                if (cloudWorking) return@setOnClickListener
                mProflie?.let { proflie ->
                    cloudWorking = true
                    FlowControl.getInstance().refreshToken {
                        // The deep clone is converted with makeMetric and sent to the cloud, so
                        // the profile on screen stays in the user's unit.
                        CloudControl.saveEgravityProfile(proflie.deepClone().makeMetric().toJsonForCloud(), ProfileSaveCallback(this))
                    }
                }
            } else {
                // Training mode hands the profile on as JSON and closes this screen.
                val intent = Intent(mContext, EGravityTrainingActivity::class.java)
                intent.putExtra("EGRAVITY_PROFLIE_JSON_STRING", mProflie?.toJson())
                startActivity(intent)
                finish()
            }
        }
        binding.btnCancel.setOnClickListener {
            if (!cloudWorking) onBackPressed()
        }
        if (mProflie?.description != null && mProflie!!.description!!.isNotEmpty()) {
            binding.btnInputDescription.text = mProflie?.description
        }
        binding.btnInputDescription.setOnClickListener {
            val desc = mProflie?.description ?: ""
            showEditTextDialog("", getString(R.string.str_egravity_profile_edit__input_a_description), desc, DescriptionInputCallback(this))
        }
        // The list shown is mExerciseList with the "add exercise name" entry put first, so index 0
        // opens a text prompt and any other index i maps to ex[i], not mExerciseList[i].
        binding.txvExerciseName.setOnClickListener {
            val ex = ArrayList(mExerciseList)
            ex.add(0, getString(R.string.str_egravity_edit_profile__add_exercise_name))
            AlertDialog.Builder(mContext)
                    .setSingleChoiceItems(ex.toTypedArray(), -1) { di: DialogInterface, i: Int ->
                        if (i == 0) {
                            di.dismiss()
                            showEditTextDialog(mContext.getString(R.string.str_egravity_edit_profile__add_exercise_name), "", "") { s: String? ->
                                if (s != null && s.isNotEmpty()) {
                                    mProflie?.exercise = s
                                    binding.txvExerciseName.text = mProflie?.exercise
                                    FlowControl.getInstance().refreshToken {
                                        val exerciseName = mProflie?.exercise!!
                                        EGravityDefs.saveExerciseName(exerciseName)
                                        // After the new name is saved, the list is fetched again
                                        // one second later so the next dialog includes it.
                                        mHandler.postDelayed({ fetchExerciseList() }, 1000)
                                    }
                                }
                            }
                        } else {
                            mProflie?.exercise = ex[i]
                            binding.txvExerciseName.text = mProflie?.exercise
                            di.dismiss()
                        }
                    }
                    .show()
        }
        // Copy keeps the current selection; the new set's position is decided by copySet.
        binding.btnCopy.setOnClickListener {
            if (selectionIndex >= 0) {
                mProflie?.copySet(selectionIndex)
                binding.rvSetList.adapter?.notifyDataSetChanged()
            }
        }
        binding.btnDelete.setOnClickListener {
            if (selectionIndex >= 0) {
                mProflie?.deleteSet(selectionIndex)
                // The selection is cleared after a delete because the index may now point to
                // another set or past the end.
                selectionIndex = -1
                toogleTools()
                binding.rvSetList.adapter?.notifyDataSetChanged()
            }
        }
        textInputFilter = DecimalDigitsInputFilter(2, 1)
        // When focus leaves, the text is parsed. Unparsable text gives 10. A value outside [1, 20]
        // still gets stored but shows an error, e.g. "25" stores 25 with error "[1, 20]", and
        // isLegalProflie later rejects it.
        repsFocusChangeListener = OnFocusChangeListener { v: View, hasFocus: Boolean ->
            if (v !is EditText) return@OnFocusChangeListener
            val et = v
            val set = et.tag as TrainingSet?
            if (!hasFocus) {
                var reps = 10
                try {
                    reps = et.text.toString().toInt()
                } catch (ignore: NumberFormatException) {
                }
                if (reps < 1 || reps > 20) {
                    val inValidRange = String.format("[%d, %d]", 1, 20)
                    et.error = inValidRange
                }
                if (null != set) {
                    set.reps = reps
                    val newText = String.format("%d", set.reps)
                    et.setText(newText)
                }
            }
        }
        weight1FocusChangeListener = OnFocusChangeListener { v: View, hasFocus: Boolean ->
            if (v !is EditText) return@OnFocusChangeListener
            val et = v
            val set = et.tag as TrainingSet?
            if (hasFocus) {
                // On focus the "value unit" text is swapped for the bare number, and the decimal
                // filter is added so only the number is edited.
                if (null != set) et.setText(EGravityDefs.getWeightString(set.weight1))
                et.filters = arrayOf<InputFilter>(textInputFilter)
            } else {
                // On focus loss, unparsable text falls back to the lower bound. A value outside
                // the bounds is still stored but flagged, e.g. with bounds 11 and 21, "30" stores
                // 30 and shows "[11, 21]".
                var weight = machineMinUserUnit
                try {
                    weight = et.text.toString().toDouble()
                } catch (ignore: NumberFormatException) {
                }
                if (weight < machineMinUserUnit || weight > machineMaxUserUnit) {
                    val inValidRange = String.format("[%d, %d]",
                            machineMinUserUnit.toInt(),
                            machineMaxUserUnit.toInt())
                    et.error = inValidRange
                }
                if (null != set) {
                    set.weight1 = weight
                    et.filters = arrayOf<InputFilter>()
                    val newText = String.format("%s %s",
                            EGravityDefs.getWeightString(set.weight1),
                            UnitUtil.getMassUnit())
                    et.setText(newText)
                    // While linked, weight2 follows weight1, as the link button's copy does.
                    if (binding.btnLink.isSelected) {
                        set.weight2 = weight
                        (et.parent as View).findViewById<EditText>(R.id.etWeight2)?.setText(newText)
                    }
                }
            }
        }
        // Same parse, check and write-back as weight1, but for weight2 and without passing
        // anything on to other fields.
        weight2FocusChangeListener = OnFocusChangeListener { v: View, hasFocus: Boolean ->
            if (v !is EditText) return@OnFocusChangeListener
            val et = v
            val set = et.tag as TrainingSet?
            if (hasFocus) {
                if (null != set) et.setText(EGravityDefs.getWeightString(set.weight2))
                et.filters = arrayOf<InputFilter>(textInputFilter)
            } else {
                var weight = machineMinUserUnit
                try {
                    weight = et.text.toString().toDouble()
                } catch (ignore: NumberFormatException) {
                }
                if (weight < machineMinUserUnit || weight > machineMaxUserUnit) {
                    val inValidRange = String.format("[%d, %d]",
                            machineMinUserUnit.toInt(),
                            machineMaxUserUnit.toInt())
                    et.error = inValidRange
                }
                if (null != set) {
                    set.weight2 = weight
                    et.filters = arrayOf<InputFilter>()
                    val newText = String.format("%s %s",
                            EGravityDefs.getWeightString(set.weight2),
                            UnitUtil.getMassUnit())
                    et.setText(newText)
                }
            }
        }
        // Keyboard open and close events switch the bottom buttons and commit edits through
        // keyboardClosed.
        val keyboardTriggerBehavior = KeyboardTriggerBehavior(mContext)
        keyboardTriggerBehavior.observe(mContext) { status ->
            when (status) {
                KeyboardTriggerBehavior.Status.OPEN -> keyboardOpen()
                KeyboardTriggerBehavior.Status.CLOSED -> keyboardClosed()
                else -> {}
            }
        }
        prepareLinkState()
    }

    override fun initCustomTheme() {
        super.initCustomTheme()
        LogoUtil.applyThemeColor(binding.btnGo)
        LogoUtil.applyThemeSecondaryColor(binding.btnCancel)
        binding.btnGo.setTextColor(Color.parseColor(LogoUtil.getThemeTextColor()))
        binding.btnCancel.setTextColor(Color.parseColor(LogoUtil.getThemeTextColor()))
    }

    /**
     * The action and tool buttons are hidden while typing; bKeyboardOpened also makes Go ignore
     * taps.
     */
    fun keyboardOpen() {
        bKeyboardOpened = true
        binding.btnGo.visibility = View.GONE
        binding.btnCancel.visibility = View.GONE
        binding.btnCopy.visibility = View.INVISIBLE
        binding.btnDelete.visibility = View.INVISIBLE
    }

    /**
     * Clearing focus makes the focused field's listener parse and store its value. Cancel comes
     * back only in edit mode, since training mode hides it, and the copy and delete buttons come
     * back only if a row is selected.
     */
    fun keyboardClosed() {
        bKeyboardOpened = false
        binding.btnGo.visibility = View.VISIBLE
        if (editMode) binding.btnCancel.visibility = View.VISIBLE
        val current = currentFocus
        current?.clearFocus()
        toogleTools()
    }

    /**
     * The shared list is refilled in place with each item's exercise name; a null result leaves it
     * empty.
     */
    private fun fetchExerciseList() {
        EGravityDefs.getExerciesList(object : EGravityDefs.EGravityExerciseListCallback {
            override fun onGetExerciseList(exerciseList: List<ExerciseItem>?) {
                mExerciseList.clear()
                if (null != exerciseList) for (item in exerciseList) {
                    mExerciseList.add(item.exercise)
                }
            }
        })
    }

    /**
     * The mode is chosen before the exercise list is read, and a missing exercise array becomes an
     * empty list.
     */
    private fun prepareMode() {
        editMode = intent.getBooleanExtra("EGRAVITY_PROFLIE_EDIT_MODE", false)
        if (editMode) editMode() else trainingMode()
        val list = intent.getStringArrayListExtra("EGRAVITY_EXERCISE_ARRAY")
        mExerciseList = list ?: ArrayList()
    }

    /**
     * Edit mode starts from a fresh profile with id -1, shaped by isSingleMotor, which onCreate
     * sets before calling prepareMode.
     */
    private fun editMode() {
        if (null != supportActionBar) supportActionBar!!.hide()
        mProflie = EgravityProfile(-1, isSingleWeight = isSingleMotor)
        binding.btnGo.text = "save"
    }

    private fun trainingMode() { // hide cancel button, change go button text to "go"
        binding.btnCancel.visibility = View.GONE
        binding.btnGo.setText(R.string.strGO)
        if (null != supportActionBar) supportActionBar!!.show()
        val json = intent.getStringExtra("EGRAVITY_PROFLIE_JSON_STRING")
        // A missing JSON extra leaves mProflie null, which makes onCreate finish at once.
        mProflie = if (null != json) EgravityProfile.fromJson(json) else null
    }

    /**
     * Checks in order: a missing or empty description shows a warning and fails; an empty set list
     * fails silently; then every set needs reps within [1, 20] and weights within the user-unit
     * bounds, with weight2 ignored on a single-motor machine.
     */
    private val isLegalProflie: Boolean
        get() {
            if (mProflie?.description == null || mProflie!!.description!!.isEmpty()) {
                showSimpleDialog("", getString(R.string.str_egravity_profile_edit__no_description_warning), null)
                return false
            }
            if (null == mProflie?.trainingSets || mProflie!!.trainingSets.size == 0) return false
            var repOk = true
            var weightOk = true
            if (null != mProflie) {
                for (s in mProflie!!.trainingSets) {
                    if (s.reps < 1 || s.reps > 20) repOk = false
                    if (s.weight1 < machineMinUserUnit || s.weight1 > machineMaxUserUnit) weightOk = false
                    if (!isSingleMotor && (s.weight2 < machineMinUserUnit || s.weight2 > machineMaxUserUnit)) weightOk = false
                }
            }
            return repOk && weightOk
        }

    /**
     * Replaces the action bar title with a custom view whose only live control is the left arrow,
     * which acts as Back.
     */
    private fun setupInitActionbar() {
        val actionbinding = LayoutCustomActionbarBinding.inflate(layoutInflater)
        val actionBar = supportActionBar!!
        actionBar.setDisplayShowHomeEnabled(false)
        actionBar.setDisplayShowTitleEnabled(false)
        actionBar.setCustomView(actionbinding.root)
        actionBar.setDisplayShowCustomEnabled(true)
        actionbinding.ibRight1.visibility = View.INVISIBLE
        actionbinding.ibRight2.visibility = View.INVISIBLE
        actionbinding.txvTitle.text = getString(R.string.str_retrainer__egravity)
        actionbinding.ibLeft.setImageResource(R.drawable.selector_btn_left_arrow)
        actionbinding.ibLeft.setOnClickListener { onBackPressed() }
    }

    /**
     * Rows can be dragged up and down; swiping is switched off through zero swipe flags.
     */
    private fun initRecyclerView() {
        val rv = binding.rvSetList
        rv.layoutManager = LinearLayoutManager(mContext)
        val adapter: SetListAdapter = SetListAdapter()
        rv.adapter = adapter
        val callback = object : ItemTouchHelper.Callback() {
            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN
                val swipeFlags = 0
                return makeMovementFlags(dragFlags, swipeFlags)
            }

            // onMove runs at each step of a drag, so the data list is reordered step by step with
            // the views.
            override fun onMove(recyclerView: RecyclerView, source: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                val swapAdapter = binding.rvSetList.adapter as SetListAdapter
                swapAdapter.onRowMoved(source.bindingAdapterPosition, target.bindingAdapterPosition)
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, i: Int) {
            }

            // When a drag ends, every row is bound again so set numbers, stripes, tags and stored
            // positions match the new order.
            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                if (viewHolder is ItemViewHolder) {
                    val clearAdapter = binding.rvSetList.adapter as SetListAdapter
                    clearAdapter.onRowClear(viewHolder)
                }
            }
        }
        val ith = ItemTouchHelper(callback)
        ith.attachToRecyclerView(rv)
    }

    /**
     * If every set has weight1 equal to weight2, or there are no sets, the link button is clicked
     * in code. This runs its listener, so it must come after that listener is set.
     */
    fun prepareLinkState() {
        var link = true
        if (null != mProflie && null != mProflie!!.trainingSets) for (s in mProflie!!.trainingSets) {
            if (s.weight1 != s.weight2) link = false
        }
        if (link) {
            binding.btnLink.callOnClick()
        }
    }

    /**
     * The copy and delete buttons are shown only while a row is selected.
     */
    fun toogleTools() {
        if (selectionIndex == -1) {
            binding.btnCopy.visibility = View.INVISIBLE
            binding.btnDelete.visibility = View.INVISIBLE
        } else {
            binding.btnCopy.visibility = View.VISIBLE
            binding.btnDelete.visibility = View.VISIBLE
        }
    }

    private inner class ItemViewHolder(var binding: LayoutEgravityProfileEditListItemBinding) : RecyclerView.ViewHolder(binding.root)
    private inner class SetListAdapter : RecyclerView.Adapter<ItemViewHolder>() {
        /**
         * Fixed gray for even rows; selected rows use the theme's secondary colour.
         */
        val bgGray = Color.parseColor("#ebebeb")
        val bgAppTint = Color.parseColor(LogoUtil.getThemeSecondaryColor())
        /**
         * Moves an item by swapping neighbours one at a time. For example, 0 → 2 swaps (0,1) then
         * (1,2), so the first set ends third and the other two move up; 2 → 0 swaps (2,1) then
         * (1,0).
         */
        fun onRowMoved(fromPosition: Int, toPosition: Int) {
            if (fromPosition < toPosition) {
                for (i in fromPosition until toPosition) {
                    Collections.swap(mProflie?.trainingSets, i, i + 1)
                }
            } else {
                var i = fromPosition
                while (i >= toPosition + 1) {
                    Collections.swap(mProflie?.trainingSets, i, i - 1)
                    i--
                }
            }
            notifyItemMoved(fromPosition, toPosition)
        }

        fun onRowClear(myViewHolder: ItemViewHolder) {
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val binding = LayoutEgravityProfileEditListItemBinding.inflate(layoutInflater, parent, false)
            return ItemViewHolder(binding)
        }

        /**
         * The click handler keeps the position from bind time, which stays correct because every
         * change in selection or order rebinds all rows. The tags let the shared focus listeners
         * find this row's set.
         */
        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            val set = mProflie!!.trainingSets[position]
            val itemBinding = holder.binding
            if (selectionIndex == position) itemBinding.layoutRoot.setBackgroundColor(bgAppTint) else {
                if (position % 2 == 0) itemBinding.layoutRoot.setBackgroundColor(bgGray) else itemBinding.layoutRoot.setBackgroundColor(Color.WHITE)
            }
            itemBinding.txvSet.text = String.format("%d", position + 1)
            itemBinding.txvSet.setOnClickListener {
                // Tapping the selected row again clears the selection; tapping another row moves
                // it there.
                if (selectionIndex != position) selectionIndex = position else {
                    selectionIndex = -1
                }
                notifyDataSetChanged()
                toogleTools()
            }
            val etReps = itemBinding.etReps
            etReps.tag = set
            etReps.setText(String.format("%d", set.reps))
            etReps.onFocusChangeListener = repsFocusChangeListener
            val etWeight1 = itemBinding.etWeight1
            etWeight1.tag = set
            etWeight1.setText(String.format("%s %s", EGravityDefs.getWeightString(set.weight1), UnitUtil.getMassUnit()))
            etWeight1.onFocusChangeListener = weight1FocusChangeListener
            // In imperial mode the weight fields take whole numbers only, which matches the
            // integer pound bounds.
            if (!UserProfile.getUserProfile()!!.isMetric) etWeight1.inputType = InputType.TYPE_CLASS_NUMBER
            val etWeight2 = itemBinding.etWeight2
            // Linked weights lock the second field, since weight1's listener fills it in.
            if (binding.btnLink.isSelected) etWeight2.isEnabled = false else etWeight2.isEnabled = true
            if (isSingleMotor) etWeight2.visibility = View.INVISIBLE
            etWeight2.tag = set
            etWeight2.setText(String.format("%s %s", EGravityDefs.getWeightString(set.weight2), UnitUtil.getMassUnit()))
            etWeight2.onFocusChangeListener = weight2FocusChangeListener
            if (!UserProfile.getUserProfile()!!.isMetric) etWeight2.inputType = InputType.TYPE_CLASS_NUMBER
        }

        /**
         * Without a profile or set list, the list shows nothing.
         */
        override fun getItemCount(): Int {
            return if (null != mProflie && null != mProflie!!.trainingSets) mProflie!!.trainingSets.size else 0
        }

    }
}
