/*
 * Reports which loader platform this build targets; the answer is a fixed string, never computed
 * at run time.
 */
package architectury_inject_musicinterface_common_a48944925ad5483d8855c6d047227a0a_32afabf6c6fb67cb85ae4aa63f6fbf92be0e4e729c68e1ae874789c3ee1ab824musicinterfacecommon14devjar;

public final class PlatformMethods {
   public static String getCurrentTarget() {
      return "neoforge";
   }
}
