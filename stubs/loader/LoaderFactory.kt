// Stand-in for Glide's ModelLoaderFactory, ModelLoader and MultiModelLoaderFactory.
package loader

interface Loader

class LoaderRegistry

interface LoaderFactory {
    fun build(w: LoaderRegistry): Loader
}
