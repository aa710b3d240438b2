/*
 * Runs a block that may throw SQLException through tryAssign, which prints the stack trace instead
 * of propagating it; main demonstrates this with a block that prints an empty line.
 */
package com.norrorix.datasource.cli;

import java.sql.SQLException;

public class LMT  {



    private void tryAssign(Assign assign  ){
        try {
            assign.apply();
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }


    public static void main(String[] args) {
         LMT lmt = new LMT();
         lmt.tryAssign(()->{
             System.out.println("");
         });



    }

    interface Assign {
        void apply() throws SQLException;
    }

}
