/*
 * Declares no members of its own beyond what it inherits from EntityVO.
 */
package com.belrazo.binder.ui.vo;

public class BizGroupMemberVO extends EntityVO {

}
