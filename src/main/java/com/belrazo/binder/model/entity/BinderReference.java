package com.belrazo.binder.model.entity;

/**
 * A to-do's attachment: the same reference model as a flow's, read through the same properties.
 */
public class BinderReference extends FlowReference {
}
