/**
 * Exposes one public static string holding a compile timestamp.
 */
class AboutETS 
{
    public static String compileTime = "Mon Jun  4 17:23:19 CDT 2007";
}
