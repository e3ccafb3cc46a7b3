f
I
