package com.belrazo.binder.ui.todo.detail;

import android.os.Bundle;

import icepick.Injector;

public class TodoDetailFragment$$Icepick<T extends TodoDetailFragment> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper(
      "com.belrazo.binder.ui.todo.detail.TodoDetailFragment$$Icepick.");
  @Override public void restore(T target, Bundle state) {
    // A null bundle means a fresh start, so the fields keep their defaults.
    if (state == null) return;
    target.mTodoId = H.d(state, "mTodoId");
    target.mTodoObjectId = H.d(state, "mTodoObjectId");
    target.mBinderId = H.d(state, "mBinderId");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    // Superclass state is saved first and restored last; keys are prefixed by the helper so they
    // do not clash.
    super.save(target, state);
    H.h(state, "mTodoId", target.mTodoId);
    H.h(state, "mTodoObjectId", target.mTodoObjectId);
    H.h(state, "mBinderId", target.mBinderId);
  }

}
