/*
 * Declares the user-contact value object, adding nothing to what it inherits from EntityVO.
 */
package com.belrazo.binder.ui.vo;

public class UserContactVO extends EntityVO {}
