/*
 * Lists a File thumbnail for each entry of files, loading each image with Glide into its row. The
 * holder keeps a reference back to this adapter.
 */
package app.editor.adapter

import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.dispatch.MultiRoleDelegate
import com.bumptech.glide.Glide
import com.telrenix.photoeditor.R
import com.telrenix.photoeditor.activities.screens.SaveFileActivity
import com.telrenix.photoeditor.databinding.ItemSaveFileBinding
import java.io.File

class SaveFileAdapter(
    private val activity: SaveFileActivity,
    val files: ArrayList<File>,
    val listener: MultiRoleDelegate,

    ) : RecyclerView.Adapter<SaveFileHolder>() {
    override fun getItemCount(): Int {
        return files.size
    }

    override fun onBindViewHolder(holder: SaveFileHolder, position: Int) {
        Glide.with(activity).load(Uri.fromFile(files[position])).into(holder.binding.fileImage)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SaveFileHolder {
        return SaveFileHolder(this, ItemSaveFileBinding.bind(LayoutInflater.from(parent.context).inflate(R.layout.item_save_file, parent, false)))
    }
}
