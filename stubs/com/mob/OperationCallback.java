// Stand-in for Mob's OperationCallback: the outcome of an SDK operation.
package com.mob;

public interface OperationCallback<T> {
    void onComplete(T data);

    void onFailure(Throwable t);
}
