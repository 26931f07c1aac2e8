// Stand-in for androidx.core's CancellationSignal.OnCancelListener under its obfuscated name.
package N

interface c_2 {
    fun a()
}
