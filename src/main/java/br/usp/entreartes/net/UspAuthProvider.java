/*
 * Configures the Scribe OAuth 1.0a flow for the user service. The base class builds the page where
 * a user approves a request token, and Endpoints supplies the request-token and access-token
 * endpoints.
 */
package br.usp.entreartes.net;

import org.scribe.builder.api.DefaultApi10a;
import org.scribe.model.Token;

public abstract class UspAuthProvider extends DefaultApi10a {
    @Override
    public String getAuthorizationUrl(Token requestToken) {
        return String.format("https://campus-portal.example/wsusuario/oauth/authorize?oauth_token=%s", requestToken.getToken());
    }

    /**
     * This is the concrete class to hand to Scribe, because the base class leaves both endpoints
     * abstract.
     */
    public static class Endpoints extends UspAuthProvider {

        @Override
        public String getAccessTokenEndpoint() {
            return "https://campus-portal.example/wsusuario/oauth/access_token";
        }

        @Override
        public String getRequestTokenEndpoint() {
            return "https://campus-portal.example/wsusuario/oauth/request_token";
        }
    }
}
