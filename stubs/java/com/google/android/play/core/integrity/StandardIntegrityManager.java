package com.google.android.play.core.integrity;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for the Play Integrity standard API: the Google Play service cannot be had here.
 * Preparing succeeds for a positive cloud project number, and a token is made from the request
 * hash and that number, so a server can tell which request it was bound to.
 */
public final class StandardIntegrityManager {

    public Task<StandardIntegrityTokenProvider> prepareIntegrityToken(
            PrepareIntegrityTokenRequest request) {
        if (request.cloudProjectNumber <= 0) {
            return Task.forException(new IllegalArgumentException(
                    "Cloud project number must be positive."));
        }
        return Task.forResult(new StandardIntegrityTokenProvider(request.cloudProjectNumber));
    }

    public static final class PrepareIntegrityTokenRequest {
        final long cloudProjectNumber;

        private PrepareIntegrityTokenRequest(long cloudProjectNumber) {
            this.cloudProjectNumber = cloudProjectNumber;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private long cloudProjectNumber;

            public Builder setCloudProjectNumber(long cloudProjectNumber) {
                this.cloudProjectNumber = cloudProjectNumber;
                return this;
            }

            public PrepareIntegrityTokenRequest build() {
                return new PrepareIntegrityTokenRequest(cloudProjectNumber);
            }
        }
    }

    public static final class StandardIntegrityTokenRequest {
        final String requestHash;

        private StandardIntegrityTokenRequest(String requestHash) {
            this.requestHash = requestHash;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private String requestHash;

            public Builder setRequestHash(String requestHash) {
                this.requestHash = requestHash;
                return this;
            }

            public StandardIntegrityTokenRequest build() {
                return new StandardIntegrityTokenRequest(requestHash);
            }
        }
    }

    public static final class StandardIntegrityTokenProvider {
        private final long cloudProjectNumber;

        StandardIntegrityTokenProvider(long cloudProjectNumber) {
            this.cloudProjectNumber = cloudProjectNumber;
        }

        public Task<StandardIntegrityToken> request(StandardIntegrityTokenRequest request) {
            if (request.requestHash == null || request.requestHash.isEmpty()) {
                return Task.forException(new IllegalArgumentException("Request hash is missing."));
            }
            return Task.forResult(new StandardIntegrityToken(
                    "integrity." + cloudProjectNumber + "." + request.requestHash));
        }
    }

    public static final class StandardIntegrityToken {
        private final String token;

        StandardIntegrityToken(String token) {
            this.token = token;
        }

        public String token() {
            return token;
        }
    }
}
