// Stand-in for profileinstaller's ProfileInstaller.DiagnosticsCallback result method.
package profile

import java.io.Serializable

interface DiagnosticsCallback {
    /**
     * profileinstaller's DiagnosticsCallback also declares onDiagnosticReceived, which this
     * interface lacks.
     */
    fun onResultReceived(resultCode: Int, resultData: Serializable?)
}
