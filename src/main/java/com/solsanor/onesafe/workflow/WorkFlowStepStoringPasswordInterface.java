package com.solsanor.onesafe.workflow;

import com.solsanor.onesafe.crypto.PasswordType;

/**
 * A workflow step that stores the new password: the steps before it hand it the password, its
 * type and the optional secret questions with their answers (null when none were defined).
 */
public interface WorkFlowStepStoringPasswordInterface {

    /**
     * @param passwordType the type of the new password
     */
    void setPasswordType(PasswordType passwordType);

    /**
     * @param password the new password
     */
    void setPassword(String password);

    /**
     * @param question1 the first secret question, or null
     */
    void setQuestion1(String question1);

    /**
     * @param answer1 the answer to the first secret question, or null
     */
    void setAnswer1(String answer1);

    /**
     * @param question2 the second secret question, or null
     */
    void setQuestion2(String question2);

    /**
     * @param answer2 the answer to the second secret question, or null
     */
    void setAnswer2(String answer2);
}
