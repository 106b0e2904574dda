// Stand-in for ActiveAndroid: the database settings handed to ActiveAndroid.initialize.
package com.activeandroid;

import android.content.Context;

public class Configuration {

    final Context context;
    final String databaseName;

    private Configuration(Context context, String databaseName) {
        this.context = context;
        this.databaseName = databaseName;
    }

    public static class Builder {

        private final Context context;
        /**
         * ActiveAndroid falls back to the AA_DB_NAME manifest entry; this default is fixed.
         */
        private String databaseName = ActiveAndroid.DEFAULT_DATABASE_NAME;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDatabaseName(String databaseName) {
            this.databaseName = databaseName;
            return this;
        }

        public Configuration create() {
            return new Configuration(context, databaseName);
        }
    }
}
