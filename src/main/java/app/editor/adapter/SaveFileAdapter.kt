package app.editor.adapter

import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.room.j
import com.bumptech.glide.Glide
import com.telrenix.photoeditor.R
import com.telrenix.photoeditor.activities.screens.SaveFileActivity
import com.telrenix.photoeditor.databinding.ItemSaveFileBinding
import java.io.File
import n0.B_2
import n0.a0_2

class SaveFileAdapter(
    private val activity: SaveFileActivity,
    private val files: ArrayList<File>,
    private val listener: j,

    ) : B_2() {
    override fun a(): Int {
        return files.size
    }

    override fun e(holder: a0_2, position: Int) {
        holder as SaveFileHolder
        Glide.with(activity).load(Uri.fromFile(files[position])).into(holder.binding.fileImage)
    }

    override fun f(parent: ViewGroup): a0_2 {
        return SaveFileHolder(this, ItemSaveFileBinding.bind(LayoutInflater.from(parent.context).inflate(R.layout.item_save_file, parent, false)))
    }
}
