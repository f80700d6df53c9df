package br.usp.entreartes.net;

import i.b.a.b.b_2;
import i.b.d.i_2;

/**
 * Builds the authorize URL by putting the request token into the oauth_token parameter.
 */
public class UspAuthProvider extends b_2 {
    @Override
    public String e(i_2 requestToken) {
        return String.format("https://campus-portal.example/wsusuario/oauth/authorize?oauth_token=%s", requestToken.b());
    }

    /**
     * Adds the access-token and request-token endpoint URLs on top of the authorize URL.
     */
    public static class Endpoints extends UspAuthProvider {

        @Override
        public String b() {
            return "https://campus-portal.example/wsusuario/oauth/access_token";
        }

        @Override
        public String h() {
            return "https://campus-portal.example/wsusuario/oauth/request_token";
        }
    }
}
