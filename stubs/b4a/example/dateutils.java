// Stand-in for the B4A library DateUtils, used as a field type only.
package b4a.example;

public class dateutils {
}
