/*
 * Holds the two extension codes of one SOS call plus a session id, and tells calls apart by
 * session id alone.
 */
package cn.renleno.www.models.avc.sos;

public class SosCallModel {
    
    private int stitchCode1;//分机转的数字
    private int stitchCode2;//分机转的数字
    
    private String sessionId;
    
    public String getSessionId() {
        return sessionId;
    }
    
    public void setSessionId(final String sessionId) {
        this.sessionId = sessionId;
    }
    
    public int getStitchCode1() {
        return stitchCode1;
    }
    
    public void setStitchCode1(final int stitchCode1) {
        this.stitchCode1 = stitchCode1;
    }
    
    public int getStitchCode2() {
        return stitchCode2;
    }
    
    public void setStitchCode2(final int stitchCode2) {
        this.stitchCode2 = stitchCode2;
    }
    
    
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SosCallModel)) {
            return false;
        }
        
        final SosCallModel that = (SosCallModel) o;
        
        // The stitch codes play no part; a model with a null session id equals only itself,
        // through the identity check above.
        return sessionId != null && sessionId.equals(that.sessionId);
    }
    
    @Override
    public int hashCode() {
        // Falls back to the identity hash when the id is null, which matches equals in that case.
        return sessionId != null ? sessionId.hashCode() : super.hashCode();
    }
}
