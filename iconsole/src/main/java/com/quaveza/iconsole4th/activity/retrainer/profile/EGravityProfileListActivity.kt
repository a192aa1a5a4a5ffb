/*
 * Shows the user's exercise profiles in a scrolling list and opens the edit screen to create or
 * change one. The adapter reads the activity's profile list directly, so each fetch replaces that
 * list and then tells the adapter to redraw. On every resume the token refresh runs first, and
 * only its callback fetches the profiles and the exercise names. The exercise names are kept only
 * to pass along when creating a new profile. A long press asks for confirmation, then requests
 * deletion and drops the profile from the local list.
 */
package com.quaveza.iconsole4th.activity.retrainer.profile

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quaveza.iconsole4th.FlowControl
import com.quaveza.iconsole4th.R
import com.quaveza.iconsole4th.activity.BaseActivity
import com.quaveza.iconsole4th.activity.retrainer.EGravityDefs
import com.quaveza.iconsole4th.activity.retrainer.EgravityProfile
import com.quaveza.iconsole4th.activity.retrainer.ExerciseItem
import com.quaveza.iconsole4th.databinding.ActivityEgravityProfileListBinding
import com.quaveza.iconsole4th.databinding.LayoutCustomActionbarBinding
import com.quaveza.iconsole4th.databinding.LayoutEgravityProfileListItemBinding
import com.quaveza.iconsole4th.util.UnitUtil

class EGravityProfileListActivity : BaseActivity() {
    private lateinit var binding: ActivityEgravityProfileListBinding
    /**
     * Null until the first fetch returns; while null the adapter reports zero rows and binds
     * nothing.
     */
    var mProflies: List<EgravityProfile>? = null
    /**
     * Cleared and refilled on each fetch, so tapping "add" before the exercise fetch returns hands
     * the edit screen the previous names, or an empty list on first open.
     */
    var mExerciseList: ArrayList<String> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEgravityProfileListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupInitActionbar()
        initRecyclerView()
    }
    override fun onResume() {
        super.onResume()
        // Reloading inside the refresh callback on every resume means the list also updates after
        // returning from the edit screen.
        FlowControl.getInstance().refreshToken { 
            fetchProfileData()
        }
    }
    private fun setupInitActionbar()  {
        val binding = LayoutCustomActionbarBinding.inflate(layoutInflater)
        // The !! requires the activity theme to supply an action bar; otherwise this throws.
        supportActionBar!!.apply {
            setDisplayShowHomeEnabled(false)
            setDisplayShowTitleEnabled(false)
            customView = binding.root
            setDisplayShowCustomEnabled(true)
        }

        binding.apply {

            ibRight2.visibility = View.INVISIBLE
            txvTitle.text = getString(R.string.str_egravity_profile_list__workout_list)
            ibLeft.setImageResource(R.drawable.selector_btn_left_arrow)
            ibRight1.setImageResource(R.drawable.ic_add)
            ibLeft.setOnClickListener {
                onBackPressed()
            }
            ibRight1.setOnClickListener {
                val intent = Intent(mContext,EGravityProfileEditActivity::class.java)
                // The create path passes the mode flag and exercise names but no profile JSON,
                // unlike the row click in the adapter.
                intent.putExtra("EGRAVITY_PROFLIE_EDIT_MODE",true)
                intent.putStringArrayListExtra("EGRAVITY_EXERCISE_ARRAY",mExerciseList)
                startActivity(intent)
            }


        }

    }
    private fun initRecyclerView() {
        binding.rvProflieList.apply {
            layoutManager = LinearLayoutManager(mContext)
            adapter = ProflieListAdapter()
        }
    }
    private fun fetchProfileData(){
        EGravityDefs.getProfiles(object : EGravityDefs.EGravityProflieCallback{
            override fun onGetProflies(proflies: List<EgravityProfile>) {
                this@EGravityProfileListActivity.mProflies = proflies
                // The adapter keeps no copy of its own, so swapping the reference and then
                // notifying is what shows the new rows.
                binding.rvProflieList.adapter?.notifyDataSetChanged()
            }
        },true)
        EGravityDefs.getExerciesList(object :EGravityDefs.EGravityExerciseListCallback{
            override fun onGetExerciseList(exerciseList: List<ExerciseItem>?) {
                this@EGravityProfileListActivity.mExerciseList.clear()
                exerciseList?.forEach {
                    this@EGravityProfileListActivity.
                            mExerciseList.add(it.exercise)
                }
            }
        })
    }
    inner class ProflieListAdapter : RecyclerView.Adapter<ItemViewHolder>(){
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ItemViewHolder {

            return ItemViewHolder(LayoutEgravityProfileListItemBinding.inflate(layoutInflater, parent, false))

        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            // A position past a null list simply leaves the holder unbound.
            val profile = mProflies?.get(position) ?: return

            // Training volume: reps times combined weight, summed over all sets
            var totalVolume = 0.0
            // Example: a set with weights 10 and 5 for 8 reps plus a set with 20 and 0 for 5 reps
            // gives 15×8 + 20×5 = 220.
            profile.trainingSets.forEach {
                totalVolume += (it.weight1 + it.weight2) * it.reps
            }
            holder.binding.apply {
                txvDesc.text = profile.description
                txvBrief.text = String.format("%d sets, training volume %s.",
                    profile.trainingSets.size, UnitUtil.toMetricMassString(totalVolume) )
            }
            holder.itemView.setOnClickListener {
                val intent = Intent(mContext,EGravityProfileEditActivity::class.java)
                // The whole profile is serialized for the edit screen rather than passing only its
                // id.
                intent.putExtra("EGRAVITY_PROFLIE_JSON_STRING",profile.toJson())
                startActivity(intent)
            }
            holder.itemView.setOnLongClickListener {
                showQuestinoDialog(
                    getString(R.string.str_egravity_profile_list__delete_this_profile),
                    getString(R.string.str_egravity_profile_list__profile_description) + " : " + profile.description,
                    getString(R.string.strYes),
                    getString(R.string.cancel),"") { dialogResult ->
                    if (dialogResult == getString(R.string.strYes)) {
                        // The row is removed locally right after the request, without waiting for
                        // a refetch. The stored list is read-only, so a mutable copy is made and
                        // the profile is removed from that copy.
                        EGravityDefs.deleteProflie(profile.id)
                        mProflies = mProflies?.toMutableList()?.also { it.remove(profile) }
                        // Redraws every row, since the removal is not reported by position.
                        notifyDataSetChanged()

                    }
                }
                // Returning true consumes the long press, so the click listener does not also open
                // the edit screen.
                true
            }

        }

        override fun getItemCount(): Int {
            // Reports zero rows while profiles are not loaded, matching the early return in
            // binding.
            return mProflies?.size ?: 0
        }

    }

    inner class ItemViewHolder(var binding: LayoutEgravityProfileListItemBinding) : RecyclerView.ViewHolder(binding.root)
}
