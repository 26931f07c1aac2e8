// Stand-in for Guava's ListenableFuture as WorkManager's ConstraintTrackingWorker receives it, under its obfuscated name.
package n2

class c_2<V>
