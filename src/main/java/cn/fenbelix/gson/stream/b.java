package cn.fenbelix.gson.stream;

import cn.fenbelix.bb;
import cn.fenbelix.cb;

/**
 * Re-reads the pending name token as a value token. A stored peek of 0 means nothing is peeked
 * yet, so the next token is computed first.
 */
class b extends bb
{

    b()
    {
    }

    // Re-reads the pending name token as a value token
    @Override
    public void a(a reader)
    {
        if(reader instanceof cb)
        {
            ((cb)reader).o();
        } else
        {
            int stored = reader.i;
            int peeked = stored;
            if(stored == 0)
                peeked = a.access$4000(reader);
            // Only peeked tokens 13, 12 and 14 are accepted, becoming 9, 8 and 10; any other token
            // throws with its line and column.
            if(peeked == 13)
                reader.i = 9;
            else
            if(peeked == 12)
                reader.i = 8;
            else
            if(peeked == 14)
                reader.i = 10;
            else
                throw new IllegalStateException((new StringBuilder("Expected a name but was ")).append(reader.f()).append("  at line ").append(reader.u()).append(" column ").append(reader.v()).toString());
        }
    }
}
