/*
 * A result holder with two forms: a pair of nullable Integer values with flag false, or a flag
 * with both values null.
 */
package app.login;

public class ValidationResult
{
    public Integer first;
    public Integer second;
    public boolean flag;
    public ValidationResult(Integer first, Integer second)
    {
        this.first = first;
        this.second = second;
        this.flag = false;
    }

    public ValidationResult(boolean flag)
    {
        this.first = null;
        this.second = null;
        this.flag = flag;
    }
}
