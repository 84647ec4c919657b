package com.belrazo.binder.model.interactor;

public interface Interactor {
    /**
     * Result callback for asynchronous operations. Each operation reports through either
     * onCompleted or onError.
     */
    public interface Callback<T> {

        /**
         * Called when operation is completed with success.
         */
        public void onCompleted(T data);

        /**
         * Called when operation is failed.
         *
         * @param errorCode the error code
         * @param errorMessage the error message
         */
        public void onError(int errorCode, String errorMessage);
    }
}
