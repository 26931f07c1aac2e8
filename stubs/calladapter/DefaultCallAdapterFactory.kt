// Stand-in for retrofit's package-private DefaultCallAdapterFactory.ExecutorCallbackCall (a call whose callbacks run on an executor).
package calladapter

import java.util.concurrent.Executor
import retrofit2.Call

class DefaultCallAdapterFactory {
    /**
     * Not a Call here, whereas retrofit's class implements Call and forwards to delegate.
     */
    class ExecutorCallbackCall<T>(callbackExecutor: Executor, delegate: Call<T>)
}
