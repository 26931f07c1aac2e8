/*
 * Gallery screen that lists image files from the app's folder under the shared Pictures directory
 * in a grid. loadImages scans and sorts that folder, setupAdapter builds a fresh SaveFileAdapter
 * on imageFiles, and updateEmptyState switches between the grid and the empty placeholder. The
 * list reloads on resume when the file count changes, and after a successful result for request
 * code 1.
 */
package com.telrenix.photoeditor.activities.screens

import app.dispatch.MultiRoleDelegate
import app.editor.adapter.SaveFileAdapter
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import base.BaseActivity
import base.ScreenBackCallback
import com.telrenix.photoeditor.R
import com.telrenix.photoeditor.databinding.ActivitySaveFilesBinding
import sorting.FileComparator
import java.io.File

class SaveFileActivity : BaseActivity() {
    var adapter: SaveFileAdapter? = null
    lateinit var binding: ActivitySaveFilesBinding
    lateinit var onBackCallback: ScreenBackCallback
    var imageFiles: ArrayList<File> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivitySaveFilesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initScreen()
        binding.layNoFiles.visibility = View.GONE


        imageFiles = loadImages()

        // The column count is set only once, here: 1 file gives 1 column, 0 to 4 files give 2, and
        // 5 or more give 3. Later reloads keep whatever was chosen at create time.
        val columns = when {
            imageFiles.size == 1 -> 1
            imageFiles.size <= 4 -> 2
            else -> 3
        }


        binding.rvSavedFiles.layoutManager = GridLayoutManager(this, columns)
        setupAdapter()

        onBackCallback = ScreenBackCallback(this, 3)
        onBackPressedDispatcher.addCallback(this, onBackCallback)
    }



    override fun onResume() {
        super.onResume()
        val updated = loadImages()

        // Only sizes are compared, so a reload that finds the same number of files leaves the
        // current list and adapter in place.
        if (imageFiles.size != updated.size) {
            imageFiles = updated

            setupAdapter()
            updateEmptyState()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == RESULT_OK) {
            imageFiles = loadImages()
            setupAdapter()
        }
    }

    fun loadImages(): ArrayList<File> {
        val files = ArrayList<File>()
        val folder = File(
            "${Environment.getExternalStorageDirectory()}${File.separator}${Environment.DIRECTORY_PICTURES}${File.separator}${getString(R.string.app_name)}"
        )

        // listFiles returns null when the folder is missing or unreadable, which leaves the list
        // empty. Names without a dot get an empty extension and are dropped, while "PHOTO.JPG"
        // passes because the extension is lowercased before the check.
        folder.listFiles()?.filter { it.name.substringAfterLast(".", "").lowercase() in arrayOf("jpg", "jpeg", "png", "webp") }?.let {
            files.addAll(it.sortedWith(FileComparator(3)))
        }

        // Asks the media scanner to scan the whole folder on every load, including loads whose
        // result is then discarded.
        sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(folder)))

        return files
    }

    fun setupAdapter() {
        // Each call replaces the old adapter with a new one, and updateEmptyState then runs so the
        // placeholder matches the new list.
        adapter = SaveFileAdapter(this, imageFiles, MultiRoleDelegate(this, 6))
        binding.rvSavedFiles.adapter = adapter
        updateEmptyState()
    }

    fun updateEmptyState() {
        if (imageFiles.isNotEmpty()) {
            binding.rvSavedFiles.visibility = View.VISIBLE
            binding.layNoFiles.visibility = View.GONE
        } else {
            binding.rvSavedFiles.visibility = View.GONE
            binding.layNoFiles.visibility = View.VISIBLE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
