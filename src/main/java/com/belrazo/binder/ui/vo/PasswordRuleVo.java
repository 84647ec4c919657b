/*
 * Describes one password rule for display: a name, an int number, an optional description and a
 * matched flag that starts false and changes only through setMatched.
 */
package com.belrazo.binder.ui.vo;

public class PasswordRuleVo {

    private String ruleName;

    private int ruleNum;

    private String ruleDesc;
    
    private boolean matched;

    public PasswordRuleVo(String ruleName, int ruleNum, String ruleDesc) {
        super();
        this.ruleName = ruleName;
        this.ruleNum = ruleNum;
        this.ruleDesc = ruleDesc;
    }

    /**
     * Leaves ruleDesc null; set it later with setRuleDesc when a description is needed.
     */
    public PasswordRuleVo(String ruleName, int ruleNum) {
        super();
        this.ruleName = ruleName;
        this.ruleNum = ruleNum;
    }

    public String getRuleDesc() {
        return ruleDesc;
    }

    public String getRuleName() {
        return ruleName;
    }

    public int getRuleNum() {
        return ruleNum;
    }

    public boolean isMatched() {
        return matched;
    }

    public void setMatched(boolean matched) {
        this.matched = matched;
    }

    public void setRuleDesc(String ruleDesc) {
        this.ruleDesc = ruleDesc;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public void setRuleNum(int ruleNum) {
        this.ruleNum = ruleNum;
    }

}
