/*
 * Centered rating prompt. Tapping a star records a rating from 1 to 5 and restyles the stars,
 * title, subtitle and submit button. Submit then routes by that rating: 4 or 5 opens the app's
 * Play Store page and stores key_has_rated in the photo_editor_app preferences. 1 to 3 opens an
 * email draft to the developer. With no star chosen, submit only replays the stars animation. The
 * stars array holds the five star views in order, so setRating can fill them by index.
 */
package dialogs

import base.BaseActivity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.Toast
import com.telrenix.photoeditor.R
import com.telrenix.photoeditor.databinding.DialogRatingAppBinding

class RatingDialog(val host: BaseActivity) : Dialog(host), View.OnClickListener {
    val binding: DialogRatingAppBinding = DialogRatingAppBinding.inflate(layoutInflater)
    /**
     * 0 means no star has been chosen yet; star clicks set it through setRating.
     */
    var rating = 0
    /**
     * Set true only on the Play Store path of submit.
     */
    var rated = false
    val stars = arrayOfNulls<ImageView>(5)

    init {
        setContentView(binding.root)
        // Back presses and outside touches do not close the prompt.
        setCancelable(false)
        val window = window
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(0))
            window.setLayout(-1, -2)
            // 17 is Gravity.CENTER.
            window.setGravity(17)
        }
        // Close goes through ClickActionListener action 0, which casts the target back to
        // RatingDialog and dismisses it.
        binding.btnClose.setOnClickListener(ClickActionListener(this, 0))
        binding.btnSubmit.setOnClickListener(this)
        binding.star1.setOnClickListener(this)
        binding.star2.setOnClickListener(this)
        binding.star3.setOnClickListener(this)
        binding.star4.setOnClickListener(this)
        binding.star5.setOnClickListener(this)
        stars[0] = binding.star1
        stars[1] = binding.star2
        stars[2] = binding.star3
        stars[3] = binding.star4
        stars[4] = binding.star5
        binding.starsContainer.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.app_lock_center_anim))
    }

    override fun onClick(v: View) {
        when (v.getId()) {
            // The threshold of 4 matches setRating, which labels the button rate for 4 and above
            // and send below.
            R.id.btnSubmit -> if (rating >= 4) {
                host.startActivity(
                    Intent("android.intent.action.VIEW",
                        Uri.parse("https://play.google.com/store/apps/details?id=" + getContext().applicationInfo.packageName))
                )
                // Mode 0 is MODE_PRIVATE; apply saves asynchronously, so the flag is visible in
                // memory at once and reaches disk later.
                host.getSharedPreferences("photo_editor_app", 0).edit().putBoolean("key_has_rated", true).apply()
                rated = true
                dismiss()
            } else if (rating > 0) {
                val intent = Intent("android.intent.action.SENDTO")
                intent.setData(Uri.parse("mailto:"))
                // The EMAIL extra takes a String array of recipients; the empty TEXT extra leaves
                // the body blank.
                intent.putExtra("android.intent.extra.EMAIL", arrayOf<String>(host.getString(R.string.email_developer)))
                intent.putExtra("android.intent.extra.TEXT", "")
                intent.putExtra("android.intent.extra.SUBJECT", host.getString(R.string.feedback_subject))
                // Without a mail app the user is told, and the prompt still closes.
                try {
                    host.startActivity(intent)
                } catch (_: ActivityNotFoundException) {
                    Toast.makeText(host, R.string.toast_link_error, Toast.LENGTH_SHORT).show()
                }
                dismiss()
            } else {
                binding.starsContainer.startAnimation(AnimationUtils.loadAnimation(host, R.anim.app_lock_center_anim))
            }

            // Stars 1 to 3 switch to feedback wording and stars 4 and 5 to rating wording, in line
            // with the submit routing.
            R.id.star1 -> setRating(1, R.string.dialog_feedback_title, R.string.dialog_feedback_subtitle)
            R.id.star2 -> setRating(2, R.string.dialog_feedback_title, R.string.dialog_feedback_subtitle)
            R.id.star3 -> setRating(3, R.string.dialog_feedback_title, R.string.dialog_feedback_subtitle)
            R.id.star4 -> setRating(4, R.string.dialog_rating_title, R.string.dialog_rating_subtitle)
            R.id.star5 -> setRating(5, R.string.dialog_rating_title, R.string.dialog_rating_subtitle)
        }
    }

    fun setRating(rating: Int, titleRes: Int, subtitleRes: Int) {
        this.rating = rating
        binding.tvTitle.setText(titleRes)
        binding.tvSubtitle.setText(subtitleRes)
        // Each star at an index below the rating is shown as selected. Example: rating 3 selects
        // indices 0, 1 and 2 and unselects 3 and 4; null slots are skipped.
        var index = 0
        for (item in stars) {
            val index2 = index + 1
            item?.setImageResource(if (index < this.rating) R.drawable.ic_star_selected else R.drawable.ic_star_unselected)
            index = index2
        }
        binding.btnSubmit.setText(if (this.rating < 4) R.string.btn_send else R.string.btn_rate)
    }
}
